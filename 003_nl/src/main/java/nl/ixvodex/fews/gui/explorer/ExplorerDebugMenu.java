/*
 * Builds the explorer's hidden debug popup menu and carries out its actions. These cover database
 * maintenance and replication, file conversions, clipboard helpers, exports, user settings and
 * screen recording. The constructor resolves a permission, and init fills the popup only when the
 * user holds it, binding each item to a private listener. Long jobs run on named background
 * threads; those stored in currentTaskThread share one slot guarded by ensureCurrentTaskFinished,
 * so only one of them runs at a time. Checkbox items set id, name and description flags that other
 * code reads through getIdNameDescription, and dispose stops the threads and tears the popup down
 * on the event thread.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Proj;
import com.sun.management.OperatingSystemMXBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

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
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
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
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeStepsComplexType;
import nl.ixvodex.fews.castor.TimeStepsComplexTypeItem;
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
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.common.tables.ConstraintValidator;
import nl.ixvodex.fews.common.tables.UserSettingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.login.ProfileDialog;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.attribute.AttributePanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.sharedmodifiers.SharedModifiersConversionTool;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentNodeUtils;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachTableUtils;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTableSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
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
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobGzAndSegmentsConverter;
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
import nl.ixvodex.fews.system.plugin.amalgamate.ChildlessTaskRunsAndTasksCleaner;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowTestRun;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowTestRunException;
import nl.ixvodex.fews.util.CorruptTimeSeriesBlobAnalyser;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.ObsoleteConfigFilesScanner;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.CoverageTiler;
import nl.ixvodex.lib.avimoviemaker.AviRecorder;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridXmlTool;
import nl.ixvodex.netcdf.NetcdfToCsvUtils;
import nl.ixvodex.netcdf.UnstructuredGridGeometryUtils;
import nl.ixvodex.sql.DatabaseTableSpaceAnalyser;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlScript;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileStorageType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.exolab.castor.xml.Unmarshaller;
import org.jvnet.fastinfoset.FastInfosetSource;

/**
 * Kept for the explorer's lifetime. As a Disposable it must be disposed so its background threads
 * stop and the global Pause-key dispatcher, if installed, is removed from the keyboard focus
 * manager.
 */
public class ExplorerDebugMenu implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Anonymous popup subclass whose show step recomputes one item's visibility every time the
     * menu opens, instead of fixing it once in init.
     */
    private final JPopupMenuPlus popupMenu = new JPopupMenuPlus() {
        @Override
        protected void showAsPopupMenu(int x, int y) {
            ExtendedDataSource dataSource = environment.getDataSource();
            // The 2019.02 blob conversion is offered only when the data store's source is not
            // embedded, the blob store reports segmented gz blob support, and the data source is
            // its own local source. Because this is rechecked on every show, the item appears as
            // soon as these hold, without rebuilding the menu.
            convertTo201902MenuItem.setVisible(
                    !environment.getDataStore().getDataSource().isEmbedded() &&
                            environment.getDataStore().getRuns().getTimeSeriesBlobs().isSegmentedBlobAndGzSupported() &&
                            dataSource.getLocal() == dataSource);
            super.showAsPopupMenu(x, y);
        }
    };

    /**
     * Explorer task configuration, used to find the permission of the task labelled debug and by
     * the export menu's obsolete-file scan and keystroke report.
     */
    private final ExplorerTaskDescriptors explorerTaskDescriptors;
    /**
     * Owner of the dialogs and file choosers opened from this menu; its content pane becomes the
     * popup's invoker in init.
     */
    private final JFrame parent;
    private final FewsExplorerEnvironment environment;
    private final FewsExplorerGuiEnvironment guiEnvironment;
    /**
     * Resolved once in the constructor; null means no permission check at all, see
     * userHasPermission.
     */
    private final String requiredPermission;
    /**
     * Display flags changed by the checkbox items and read by getIdNameDescription. Names start
     * visible, matching the initially checked names item; ids and descriptions start hidden,
     * matching their unchecked items.
     */
    private boolean namesVisible = true;
    private boolean idsVisible;
    private boolean descriptionsVisible;
    /**
     * Only stored here; other code reads it through isVerboseLocationToolTipsVisible.
     */
    private boolean verboseLocationToolTipsVisible;
    /**
     * Starting folder for the ascii-grid and FI/BIN converters; each of those replaces it with the
     * folder the user last browsed to, so the next conversion reopens there.
     */
    private File currentConvertDir = FewsInstance.getRegionDir();
    private final FewsExplorerPluginFrame workflowNavigator = null;
    /**
     * Single slot for background jobs started from the menu. It starts as ThreadUtils.DEAD_THREAD
     * so isAlive checks never meet null; ensureCurrentTaskFinished refuses a new job while the
     * thread in the slot is still alive.
     */
    private Thread currentTaskThread = ThreadUtils.DEAD_THREAD;
    /**
     * Replaced by each new search; searchForDuplicateGlobalRowIds stops the previous thread before
     * starting another.
     */
    private Thread searchForDuplicateGlobalRowIdsThread = ThreadUtils.DEAD_THREAD;
    /**
     * Set only when the show-component item was installed; dispose removes it from the keyboard
     * focus manager.
     */
    private KeyEventDispatcher keyEventDispatcher;
    /**
     * Checkbox mirroring the root log level; toggleDebugLogging resets its check mark from the
     * real level after flipping it.
     */
    private JMenuItem debugLoggingMenuItem;
    /**
     * Created hidden in init; its visibility is decided each time the popup is shown.
     */
    private JMenuItem convertTo201902MenuItem;
    /**
     * Guards against two replications at once and is the thread the cancel item interrupts.
     */
    private Thread replicateThread = ThreadUtils.DEAD_THREAD;
    /**
     * Null when no recording exists; created by start/resume and cleared again by stop.
     */
    private AviRecorder aviRecorder;

    public boolean isNamesVisible() {
        return namesVisible;
    }

    public boolean isIdsVisible() {
        return idsVisible;
    }

    public boolean isDescriptionsVisible() {
        return descriptionsVisible;
    }

    public boolean isVerboseLocationToolTipsVisible() {
        return verboseLocationToolTipsVisible;
    }

    /**
     * Stores the collaborators, resolves the permission and builds the menu at once, so
     * construction has to happen on the event dispatch thread, which init asserts.
     */
    public ExplorerDebugMenu(ExplorerTaskDescriptors explorerTaskDescriptors, JFrame parent, FewsExplorerEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, String requiredPermission) {
        this.explorerTaskDescriptors = explorerTaskDescriptors;
        this.parent = parent;
        this.environment = environment;
        this.guiEnvironment = guiEnvironment;
        this.requiredPermission = getRequiredPermission(explorerTaskDescriptors, requiredPermission);
        init();
    }

    /**
     * An explicit permission wins. Otherwise the permission of the first explorer task whose text
     * equals debug, ignoring case, is used; for example a task with text DEBUG and permission P
     * makes P required. With neither, null is returned and the menu is unrestricted.
     */
    private static String getRequiredPermission(ExplorerTaskDescriptors explorerTaskDescriptors, String requiredPermission) {
        if (requiredPermission != null) return requiredPermission;
        for (ExplorerTaskDescriptor descriptor : explorerTaskDescriptors.getExplorerTaskDescriptors()) {
            if ("debug".equalsIgnoreCase(descriptor.getText()))
                return descriptor.getPermission();
        }
        return null;
    }

    /**
     * Fills the popup in a fixed order, items appearing in the order added. Several items depend
     * on the environment: whether the local source is embedded, whether the data source is its own
     * local source, whether an external historical table or a synchronizer exists, and the client
     * type.
     */
    private void init() {
        assert EventQueue.isDispatchThread();
        // Without permission the popup gets no invoker and no items, so the debug menu stays
        // empty.
        if (!userHasPermission()) return;
        popupMenu.setInvoker(parent.getContentPane());
        // A heavyweight popup window, so the menu can be drawn over heavyweight components in the
        // frame.
        popupMenu.setLightWeightPopupEnabled(false);
        // Paired with unregisterAsDebugMenu in dispose.
        popupMenu.registerAsDebugMenu();
        popupMenu.add("open most recent current forecast and adjust system time", guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
        popupMenu.add("open most recent forecast and adjust system time", guiEnvironment::openMostRecentForecastMenuItemListener);
        popupMenu.add("run last created task", this::runLastCreatedTaskActionListener);
        popupMenu.add("open last forecast for selection", guiEnvironment::openLastForecastForSelectionMenuItemListener);
        popupMenu.add("set system time to last available for selection", guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
        // Checkbox items take their initial check state as the second argument; each such listener
        // reads the new state back from the event's source.
        popupMenu.add("save temporary time series", false, this::saveTemporaryTimeSeriesActionListeners);
        popupMenu.add("ids visible", false, this::idsVisibleActionListener);
        popupMenu.add("names visible", true, this::namesVisibleActionListener);
        popupMenu.add("descriptions visible", false, this::descriptionsVisibleActionListener);
        popupMenu.add("verbose location tool tips", false, this::verboseLocationToolTipsVisibleActionListener);
        popupMenu.add("clear time series caches", this::clearTimeSeriesCachesActionListener);
        popupMenu.add("run workflow test", this::runWorkflowTestRunActionListener);
        popupMenu.add("restart", this::restartActionListener);
        popupMenu.add("release plugin bin dirs", e->BinDirClassLoader.closeAll());
        popupMenu.add("set water coach wall clock time", this::setWaterCoachWallClockTimeActionListener);
        popupMenu.add("select by attributes", this::selectByAttributesActionListener);
        // The returned item is kept so it can be hidden when the local data source is not
        // embedded.
        JMenuItem deleteLocalDataStoreItem = popupMenu.add("delete local data store", guiEnvironment::deleteLocalDataStoreMenuItemListener);
        ExtendedDataSource dataSource = environment.getDataSource();
        deleteLocalDataStoreItem.setVisible(dataSource.getLocal().isEmbedded());
        popupMenu.add("acknowledge all", this::acknowledgeAllActionListener);
        popupMenu.add("open database viewer", ExplorerDebugMenu::openTimeSeriesTableViewerActionListenerActionListener);
        popupMenu.add("open workflow navigator", ExplorerDebugMenu::openWorkflowNavigatorActionListener);
        popupMenu.add("open tabular config files display", ExplorerDebugMenu::openTabularConfigFilesDisplayActionListener);
        popupMenu.add("start embedded vjdbc server", this::startVJdbcServerActionListener);
        popupMenu.add("terminate local runs", KeyStrokes.SHIFT_F5, this::terminateLocalTaskRunsActionListener);
        popupMenu.add("rollback modifier changes", e -> environment.askToKeepUncommittedModifierChanges(false));



        JMenuPlus databaseMenu = popupMenu.addMenu("database");
        databaseMenu.add("log database table spaces", this::logDatabaseTableSpacesActionListener);
        // Only the label depends on whether the data source itself is embedded; both run the same
        // replicate action.
        databaseMenu.add(dataSource.isEmbedded() ? "replicate database" : "replicate central database", this::replicate);
        databaseMenu.add("cancel replicate action", this::cancelReplicate);
        databaseMenu.add("show time series disk space statistics", this::showTimeSeriesStatistics);
        databaseMenu.add("show connections", this::logConnections);
        databaseMenu.add("show open files and sockets", ExplorerDebugMenu::logOpenFilesAndSockets);
        databaseMenu.add("log database info", this::logDatabaseInfo);
        databaseMenu.add("log time series blob id sequences", this::logTimeSeriesBlobIdSequences);
        databaseMenu.add("set minimal execution time before logging sql statements", this::setLogQueryMinimalExecutionMillisActionListener);
        databaseMenu.add("test all time series blobs for corruptions", this::testAllBlobsForCorruptionsActionListener);
        databaseMenu.add("delete detected corrupt time series blobs", this::deleteDetectedCorruptTimeSeriesBlobs);
        // Hidden at creation; the popup's show override turns it on when the conditions hold.
        convertTo201902MenuItem = databaseMenu.add("Convert all time series blobs to 2019.02 format (optimized for grids and improved compression)", this::convertBlobsTo201902Format);
        convertTo201902MenuItem.setVisible(false);
        // Both labels run validateAndCompactIndices; the wording follows whether the local source
        // is embedded.
        databaseMenu.add(dataSource.getLocal().isEmbedded() ? "validate, compact and repair datastore index files" : "validate index files", e -> environment.validateAndCompactIndices());
        // Both labels exit with REBUILD_INDICES_AND_CACHES; again only the wording depends on an
        // embedded local source.
        databaseMenu.add(dataSource.getLocal().isEmbedded() ? "rebuild datastore indices and cache files" : "redownload indices and delete cache files", e -> environment.exit(RestartChoice.REBUILD_INDICES_AND_CACHES));
        databaseMenu.add("search for duplicate global row ids", e -> searchForDuplicateGlobalRowIds());
        databaseMenu.add("show sessions", this::logSessions);

        // Maintenance that applies to an embedded local store; for a non-embedded one a central
        // constraint check is offered instead.
        if (dataSource.getLocal().isEmbedded()) {
            databaseMenu.add("repair and defrag local datastore", this::repairAndDefragLocalDataStoreActionListener);
            databaseMenu.add("rolling barrel local data store", e -> environment.runRollingBarrelSoon());
            databaseMenu.add("delete all local manual log entries", this::deleteAllManualLocalMessages);
            databaseMenu.add("delete all warm states", this::deleteAllWarmStates);
            databaseMenu.add("repair grid synch levels", this::repairGridSynchLevels);
            databaseMenu.add("move time series grid data to separate water coach gbin file", this::moveTimeSeriesGridDataToGridBinFileActionListener);
        } else {
            databaseMenu.add("validate constraints central database", this::validateConstraintsCentralDatabase);
        }
        // Reference comparison: true only when the data source is its own local source rather than
        // a wrapper around a separate one.
        if (dataSource == dataSource.getLocal()) {
            databaseMenu.add("delete childless task runs and childless single tasks", this::deleteChildlessTaskRunsAndChildlessSingleTasks);
        }

        // The four external-database mirroring items exist only when the data store uses an
        // external historical time series table.
        if (environment.getDataStore().isUsingExternalHistoricalTimeSeriesTable()) {
            databaseMenu.add("mirror (unblob) from fews to external database", this::unBlobExternalTimeSeriesActionListener);
            databaseMenu.add("mirror (blob) from external database to fews", this::blobExternalTimeSeriesActionListener);
            databaseMenu.add("update config in external database", this::updateConfigInExternalDatabase);
            databaseMenu.add("cascades delete config no longer in fews", this::cascadeDeleteConfigInExternalDatabase);
        }
        databaseMenu.add("log encoded partition sequences for visible workflows", this::logEncodedPartitionSequencesVisibleWorkflows);
        databaseMenu.add("delete all location attribute modifiers", this::deleteLocationAttributeModifiers);
        databaseMenu.add("delete all modifiers", this::deleteAllModifiers);
        databaseMenu.add("commit all temporary modifiers", this::commitTemporaryModifiers);
        databaseMenu.add("import modifiers from another oc or sa", this::importModifiers);
        if (dataSource.getLocal().isEmbedded()) {
            databaseMenu.add("delete WaterCoach session info", this::deleteWaterCoachSessionInfo);
        }
        if (environment.getSynchronizer() != null) {
            databaseMenu.add("validate synchronization", this::validateSynchronization);
        }
        JMenuPlus screenRecordingMenu = popupMenu.addMenu("screen recording");
        screenRecordingMenu.add("start/resume recording", this::startResumeRecordingActionListener);
        screenRecordingMenu.add("pause recording", this::pauseRecordingActionListener);
        screenRecordingMenu.add("stop recording", this::stopRecordingActionListener);

        JMenuPlus convertMenu = popupMenu.addMenu("convert");
        convertMenu.add("*.FI and *.BIN to xml", this::convertFiAndBinToXml);
        convertMenu.add("netcdf file curvilinear grid cell center coordinates to csv file", this::convertNetcdfCurvilinearGridCellCentersToCsvFile);
        convertMenu.add("netcdf file unstructured grid node coordinates to csv file", this::convertNetcdfUnstructuredGridNodesToCsvFile);
        convertMenu.add("netcdf file unstructured grid flow link coordinates to csv file", this::convertNetcdfUnstructuredGridFlowLinksToCsvFile);
        convertMenu.add("netcdf file unstructured grid cell contours to shape file", this::convertNetcdfUnstructuredGridCellContoursToShapeFile);
        convertMenu.add("netcdf file quadtree grid flow link coordinates to csv file", this::convertNetcdfQuadTreeGridFlowLinksToCsvFile);
        convertMenu.add("netcdf file quadtree grid cell contours to shape file", this::convertNetcdfQuadTreeGridCellContoursToShapeFile);
        convertMenu.add("netcdf file 3Di stations to csv file", this::convert3DiStationsToCsvFile);
        // Packing dbf files is offered only when the config is used from the database.
        if (environment.getDataStore().getConfig().isUsedFromDatabase()) {
            convertMenu.add("pack dbf files (remove white space)", this::packDbfFiles);
        }
        convertMenu.add("convert ascii grid file(s) (*.asc) to coverage tile archive (*.cta)", this::convertAsciiGridFilesToCoverageTileArchive);
        convertMenu.add("convert sll to shp", this::convertSllToShp);
        convertMenu.add("convert dbf/dbz to csv", this::convertDbfDbzToCsv);
        convertMenu.add("convert sql to empty derby database", this::convertSqlToEmptyDerbyDatabase);
        // Truststore and shared-modifier conversions are offered only to stand-alone clients.
        if (environment.getClientType().isStandAlone()) {
            convertMenu.add("convert certificate file to clientConfig.keystore", this::convertCertificateToKeystoreFile);
            convertMenu.add("convert shared modifiers", this::convertSharedModifiers);
        }

        JMenuPlus clipboardMenu = popupMenu.addMenu("clipboard");
        // Copies the scale as a ratio: a map scale of 25000 is copied as 1:25000.
        clipboardMenu.add("copy current map scale", e -> ClipboardUtils.setText("1:" + guiEnvironment.getExplorerMapBean().getScale()));
        clipboardMenu.add("copy current map extent", this::copyCurrentMapExtentToClipboardActionListener);
        clipboardMenu.add("copy selected time series sets to xml", this::copySelectedTimeSeriesSetsToClipboard);
        clipboardMenu.add("copy selected time series sets as display group to xml", this::copySelectedTimeSeriesSetsAsDisplayGroupToClipboard);
        clipboardMenu.add("paste time series sets xml as filter", this::pasteTimeSeriesSetsXmlFromClipboardAsFilter);
        clipboardMenu.add("copy grib geometry from file", this::copyGribGeometryToClipboard);
        clipboardMenu.add("copy time steps in database not in timeSteps.xml to clipboard", this::copyDatabaseTimeStepsNotInTimeStepsXmlToClipboard);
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
        exportMenu.add("log obsolete modules and explorer plugins", e -> ObsoleteConfigFilesScanner.scan(environment.getDataStore().getConfig(), explorerTaskDescriptors));
        exportMenu.add("log keystrokes configured in explorer tasks used elsewhere", e -> explorerTaskDescriptors.logKeystrokesConfiguredInExplorerTasksUsedElsewhere());

        JMenuPlus userSettingsMenu = popupMenu.addMenu("user settings");
        userSettingsMenu.add("reset user settings", this::resetUserSettingsActionListener);
        userSettingsMenu.add("import user settings from file", this::importUserSettingsActionListener);
        userSettingsMenu.add("export user settings to file", this::exportUserSettingsActionListener);
        // The time series status submenu is added only when the active explorer config selects
        // VALUE_1 for time series status.
        if (environment.getActiveExplorerConfig().getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1) {
            JMenuPlus timeSeriesStatusMenu = popupMenu.addMenu("time series status");
            // debugLoggingMenuItem is reassigned a few lines below to the debug logging item,
            // which is the one toggleDebugLogging updates.
            debugLoggingMenuItem = timeSeriesStatusMenu.add("use database snapshot", environment.isDatabaseTimeSeriesSnapshotUsed(), e -> environment.setDatabaseTimeSeriesSnapshotUsed(!environment.isDatabaseTimeSeriesSnapshotUsed()));
            timeSeriesStatusMenu.add("load database snapshot", e -> environment.markTimeSeriesInfosDirty());
            timeSeriesStatusMenu.add("update database snapshot", this::updateDatabaseSnapshotActionListener);
        }
        popupMenu.add("open most recent running forecast and adjust system time", guiEnvironment::openMostRecentRunningForecastMenuItemListener);
        // The initial check state mirrors whether the root logger is at DEBUG right now.
        debugLoggingMenuItem = popupMenu.add("debug logging enabled", LogUtils.getRootLevel() == Level.DEBUG, this::toggleDebugLogging);
        // logOnError takes a body without checked exceptions, so openFolder's Throwable is
        // rethrown unchanged through sneakyThrow and left to logOnError.
        popupMenu.add("open region home", e -> ExceptionUtils.logOnError(() -> {
            try {
                FewsGuiUtil.openFolder(FewsInstance.getRegionDir());
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }));
        // Added last so it follows the regular items; it may add nothing at all, see the method.
        initShowComponentUnderMouseMenuItem();
        // One shared empty border is put on each direct child of the popup that is a menu item;
        // items inside submenus are not visited by this loop.
        Border border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        for (int i = 0; i < popupMenu.getComponentCount(); i++) {
            Component component = popupMenu.getComponent(i);
            if (component instanceof JMenuItem) {
                ((JMenuItem) component).setBorder(border);
            }
        }
    }

    /**
     * Starts synchronization validation for the task runs behind non-temporary current module
     * runs. The set removes duplicates when several module runs share one task run, and the
     * resulting array is sorted before it is handed to the synchronizer.
     */
    private void validateSynchronization(ActionEvent event) {
        HashSet<TaskRunId> taskRunIds = new HashSet<>(0);
        environment.getDataStore().getRuns().getModuleRunDescriptors().getCurrents().forEachNonTemporaryCurrent(moduleRunDescriptor -> {
            TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            // Runs completed within the last 15 minutes (15 * 60 * 1000 = 900000 ms) are skipped:
            // one completed 10 minutes ago is left out, one completed 20 minutes ago is kept.
            if (taskRunDescriptor.getCompletionTime() > System.currentTimeMillis() - 15 * 60 * 1000)
                return;
            taskRunIds.add(taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId());
        });
        // newArrayFrom turns the id set into a typed array so it can be sorted.
        TaskRunId[] array = TaskRunId.clasz.newArrayFrom(taskRunIds);
        Arrays.sort(array);
        environment.getSynchronizer().startValidation(array);
    }

    /**
     * Flips between DEBUG and INFO; any other level, such as WARN, becomes DEBUG. The check mark
     * is then read back from the logger instead of toggled, so it matches the level actually in
     * force.
     */
    private void toggleDebugLogging(ActionEvent actionEvent) {
        LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG ? Level.INFO : Level.DEBUG);
        debugLoggingMenuItem.setSelected(LogUtils.getRootLevel() == Level.DEBUG);
    }

    /**
     * Installed only when FewsInstance is not loaded from a jar file. Adds a menu item and a
     * global key dispatcher so the Pause key starts the component inspection anywhere in the
     * application.
     */
    private void initShowComponentUnderMouseMenuItem() {
        if (SystemUtils.getJarFile(FewsInstance.class) != null) return;
        popupMenu.add("show component under mouse", KeyStrokes.PAUSE, this::showComponentUnderMouse);
        // Returning true consumes the Pause press so the focused component never receives it;
        // every other key event passes through untouched.
        keyEventDispatcher = e -> {
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_PAUSE) {
                showComponentUnderMouse(null);
                return true;
            }
            return false;
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
    }

    /**
     * Refreshes the database time series status snapshot on the shared job slot. It returns early
     * when the initialization wait reports false or when another job still occupies the slot;
     * errors during the update are logged from the worker thread.
     */
    private void updateDatabaseSnapshotActionListener(ActionEvent actionEvent) {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, parent, true, true)) return;
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = ThreadUtils.newThread(() -> {
            try {
                TimeSeriesStatusSnapshotUtils.updateSnapShot(environment.getDataStore(), environment.getRegionConfig(), environment.getSystemTime(), environment.getSession().getMcId());
            } catch (Exception e) {
                log.error(e);
            }
        }, "_Update database time series snapshot");
        currentTaskThread.start();
    }

    /**
     * Dispatches the newest task descriptor again. Nothing happens while a local task runs, when
     * there is no latest descriptor, when it carries no properties, or when the user lacks its
     * workflow's run permission.
     */
    private void runLastCreatedTaskActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (environment.isLocalTaskRunning()) return;
        TaskDescriptor descriptor = environment.getDataStore().getRuns().getTaskDescriptors().getLatest();
        if (descriptor == null) return;
        TaskProperties properties = descriptor.getTaskProperties();
        if (properties == null) return;
        // An unknown workflow id also ends here, since userHasRunWorkflowPermission returns false
        // for it.
        if (!userHasRunWorkflowPermission(properties.getWorkflowId())) return;
        // Temporary tasks go to the local dispatcher, others to the environment's task dispatcher;
        // properties.copy() is passed rather than the descriptor's own instance. Dispatch failures
        // are logged.
        try {
            (descriptor.isTemporary() ? environment.getLocalTaskDispatcher() : environment.getTaskDispatcher())
                    .dispatch(properties.copy(), null, environment.getRegionConfig());
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * A null permission, as getRequiredPermission returns when nothing is configured, gives every
     * user the menu.
     */
    private boolean userHasPermission() {
        if (requiredPermission == null) return true;
        return Permissions.getInstance().hasPermission(requiredPermission);
    }

    /**
     * Asks for a modifiers xml file and then a migration mapping xml file; cancelling either
     * chooser ends the action. A true result from the conversion tool reports a migrated file
     * location, false points the user at the log panel, and exceptions are rethrown unchecked.
     */
    private void convertSharedModifiers(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(FewsInstance.getRegionDir());
        fc.setDialogTitle("Choose a modifier file");
        fc.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
        fc.setFileFilter(fileFilter);

        // The same xml-only filter is reused for the mapping file chooser below.
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        File oldModifiersFile = fc.getSelectedFile();
        JFileChooser migrationFile = new FastFileChooser();
        migrationFile.setCurrentDirectory(FewsInstance.getRegionDir());
        migrationFile.setDialogTitle("Choose a migration mapping file");
        migrationFile.setAcceptAllFileFilterUsed(false);
        migrationFile.setFileFilter(fileFilter);
        if (migrationFile.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        File mappingFile = migrationFile.getSelectedFile();
        try {
            if (SharedModifiersConversionTool.convert(oldModifiersFile, mappingFile, environment.getRegionConfig())) {
                File migratedModifiersFile = new File(oldModifiersFile.getParentFile(), FileUtils.getNameWithoutExt(oldModifiersFile.getName() + "_migrated.xml"));
                JOptionPane.showMessageDialog(parent, "The conversion has run without any errors, the migrated modifiers are written to " + migratedModifiersFile.getAbsolutePath());
            } else {
                JOptionPane.showMessageDialog(parent, "The conversion failed, please check the log panel "+" for error messages", "error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the user pick a workflow test xml and runs it on a new thread so the event thread stays
     * responsive during the run.
     */
    private void runWorkflowTestRunActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(FewsInstance.getRegionDir());
        fc.setDialogTitle("Choose a workflow test run");
        fc.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
        fc.setFileFilter(fileFilter);
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        File file = fc.getSelectedFile();
        // A null selection after approval is ignored rather than started.
        if(file != null)
            ((Thread) ThreadUtils.newThread(()->runWorkflowTestRun(file), "_Workflow test run")).start();

    }

    /**
     * Only WorkflowTestRunException is caught and logged with the file name; other runtime
     * exceptions end the worker thread.
     */
    private void runWorkflowTestRun(File file) {
        try {
            new WorkflowTestRun(environment).run(file);
        } catch (WorkflowTestRunException e) {
            log.error("Error while running workflow test for: %s. Message: %s", file.getName(), e);
        }
    }

    /**
     * On every toggle, in either direction, existing TEMPORARY and TEMPORARY_EXTERNAL_FORECASTING
     * blobs are deleted before switching whether temporary blobs are saved. A deletion failure is
     * logged and the switch still happens; the UI is refreshed last.
     */
    private void saveTemporaryTimeSeriesActionListeners(ActionEvent event) {
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) event.getSource();
        TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
        try {
            timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY);
            timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING);
        } catch (DataStoreException e) {
            log.error(e);
        }
        timeSeriesBlobs.setSavingTemporaryBlobs(menuItem.isSelected());
        guiEnvironment.updateUI();
    }

    /**
     * Each visibility listener stores the new checkbox state, tells the launcher the
     * id/name/description choice changed, and refreshes the UI so labels built through
     * getIdNameDescription are redrawn.
     */
    private void idsVisibleActionListener(ActionEvent event) {
        idsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        FewsInstance.getLauncher().onIdNameDescriptionChange();
        guiEnvironment.updateUI();
    }

    private void namesVisibleActionListener(ActionEvent event) {
        namesVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        FewsInstance.getLauncher().onIdNameDescriptionChange();
        guiEnvironment.updateUI();
    }

    private void descriptionsVisibleActionListener(ActionEvent event) {
        descriptionsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        FewsInstance.getLauncher().onIdNameDescriptionChange();
        guiEnvironment.updateUI();
    }

    /**
     * Unlike the other visibility toggles, no launcher notification or UI refresh follows.
     */
    private void verboseLocationToolTipsVisibleActionListener(ActionEvent event) {
        verboseLocationToolTipsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
    }

    /**
     * These three launchers are static because they need no instance state: each creates a fresh
     * plugin and hands it to the launcher, and the workflow navigator is flagged as run from the
     * debug menu before launch.
     */
    private static void openTimeSeriesTableViewerActionListenerActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        TimeSeriesTableViewer timeSeriesTableViewer = new TimeSeriesTableViewer();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(timeSeriesTableViewer, null, timeSeriesTableViewer.getTitle(), TimeSeriesTableViewer.getIcon(), false);
    }

    private static void openWorkflowNavigatorActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        WorkflowNavigator workflowNavigator = new WorkflowNavigator();
        workflowNavigator.setRunFromDebugMenu(true);
        FewsInstance.getLauncher().launchFewsExplorerPlugin(workflowNavigator, null, "Workflow Navigator", WorkflowNavigator.getIcon(), false);
    }
    private static void openTabularConfigFilesDisplayActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        TabularConfigFilesDisplay tabularConfigFilesDisplay = new TabularConfigFilesDisplay();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(tabularConfigFilesDisplay, null, tabularConfigFilesDisplay.getTitle(), null, false);
    }

    /**
     * Analyses table spaces of the local data source on a separate thread that does not use the
     * shared job slot, so it can run beside other jobs.
     */
    private void logDatabaseTableSpacesActionListener(ActionEvent event) {
        ((Thread) ThreadUtils.newThread(() -> DatabaseTableSpaceAnalyser.run(environment.getDataSource().getLocal()), "_logDatabaseTableSpaces")).start();
    }

    /**
     * Copies the current database into a replica of the given format. The blob store is flagged as
     * rolling barrel running for the whole operation and unflagged in the outer finally. An
     * existing replica is moved into a temporary directory, updated there and moved back in the
     * inner finally whether or not replication succeeds; a new replica is built in the temporary
     * directory and moved into place only after success. The temporary directory is deleted at the
     * end, and failure to delete it is only logged.
     */
    private static void replicateDatabase(FewsExplorerEnvironment environment, final SynchProfile synchProfile, final File replica, final Format format) {
        DataStore dataStore = environment.getDataStore();
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        timeSeriesBlobs.setRollingBarrelRunning(true);
        File tempDir = null;
        try {
            // Flushes pending data so the database contains it before it is copied.
            dataStore.flush();
            // On Linux, or when the replica's folder lies on fixed storage, the temporary
            // directory is created beside the replica; otherwise in the default temporary
            // location.
            tempDir = SystemUtils.IS_LINUX || FileUtils.getStorageType(replica.getParentFile()) == FileStorageType.FIXED ? FileUtils.createTempDirectory(replica.getParentFile(), "replicator") : FileUtils.createTempDirectory("replicator");
            // Decides both the replicator's update mode and whether the file is moved back or
            // moved into place afterwards.
            boolean replicaExists = replica.exists();
            File tempReplica = new File(tempDir, "replicate." + format.getFileExtension());
            try {
                if (replicaExists)
                    FileUtils.move(replica, tempReplica);
                // For Derby only, an installed security manager is removed while the replica
                // source is open and restored in the finally block below, even when replication
                // fails.
                SecurityManager securityManager = System.getSecurityManager();
                if (format == Format.DERBY && securityManager != null)
                    System.setSecurityManager(null);
                try (ExtendedDataSource replicaDataSource = createDataSource(tempReplica, format)) {
                    FewsInstance.updateDatabaseSchema(replicaDataSource, false);
                    // When the source database is older than the 2019.02 layout, the AZ columns
                    // are dropped from the freshly updated replica schema before copying.
                    if (!FewsSqlUtils.is201902OrNewerDatabase(environment.getDataSource())) {
                        TimeSeriesBlobGzAndSegmentsConverter.dropAZColumns(replicaDataSource);
                    }
                    // replicaExists tells the replicator whether it updates an existing copy or
                    // fills a new one.
                    DatabaseReplicator.replicate(environment.getDataSource(), replicaDataSource, replicaExists, synchProfile);
                } finally {
                    if (format == Format.DERBY && securityManager != null)
                        System.setSecurityManager(securityManager);
                }
                // Only a new replica is moved here; an existing one is returned by the finally
                // block.
                if (!replicaExists)
                    FileUtils.move(tempReplica, replica, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                // Replication errors are logged, not rethrown, so the finally blocks still restore
                // the replica and clear the rolling barrel flag.
                log.error("Could not replicate %s to %s\n%s", environment.getDataSource(), replica, e);
            } finally {
                if (replicaExists) {
                    // The exists check covers a failed initial move: the replica then never left
                    // its place and nothing is moved.
                    if (tempReplica.exists())
                        FileUtils.move(tempReplica, replica);
                }
            }
        } catch (DataStoreException | IOException e) {
            // Flush and temporary-directory failures are rethrown unchecked and end the
            // replication thread.
            throw new RuntimeException(e);
        } finally {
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
     * Opens, or creates when absent, a data source at the replica location with the same SQL
     * preprocessor and ten connections. HSQLDB and Derby take a directory, Firebird a single .fdb
     * file.
     */
    private static ExtendedDataSource createDataSource(File tempReplica, Format format) throws SQLException {
        switch (format) {
            case HSQLDB:
                return new HyperExtendedDataSource.Builder()
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setDir(tempReplica).setCreateIfNotExist(true)
                        .setConnectionCount(10).create();
            case FIREBIRD:
                return new FirebirdExtendedDataSource.Builder()
                        .setFdb(tempReplica).setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setCreateIfNotExist(true).setConnectionCount(10).create();
            case DERBY:
                return new DerbyExtendedDataSource.Builder().setDir(tempReplica)
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setCreateIfNotExist(true).setConnectionCount(10).create();
            default:
                throw new IllegalArgumentException("Unknown format " + format);
        }
    }

    /**
     * Matches the file extension or the enum name, ignoring case, so fdb and FIREBIRD both give
     * FIREBIRD. Any other text, such as an unknown stored setting, yields the default.
     */
    private static Format getFormatForString(String string, Format defaultValue) {
        for (Format format : Format.values()) {
            if (format.getFileExtension().equalsIgnoreCase(string)) return format;
            if (format.name().equalsIgnoreCase(string)) return format;
        }
        return defaultValue;
    }

    /**
     * Starts an interactive replication on its own thread. It refuses when a replication thread is
     * alive or the TimeSeries table lacks the globalRowId column. A modal, non-cancelable,
     * indeterminate progress monitor is shown while the synchronization profile is collected on
     * the thread, and it is closed on both the error and success paths.
     */
    private void replicate(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (replicateThread.isAlive()) {
            JOptionPane.showMessageDialog(parent, "Cannot replicate, another replication thread is already active");
            return;
        }
        // uncheck lets the metadata lookup's checked exception surface unchecked; a missing
        // globalRowId column means the database is not upgraded.
        if (ExceptionUtils.uncheck(() -> !environment.getDataSource().getTableMetaData("TimeSeries").containsColumn("globalRowId")))
            {
                JOptionPane.showMessageDialog(parent, "Database is not upgraded to 2017.02");
                return;
            }

        // Shown from the event thread; the worker below closes it once the profile is known.
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        progressMonitor.setModal(true);
        progressMonitor.setIndeterminate(true);
        progressMonitor.setNote("Collect synch levels...");
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.setFocusable(false);
        progressMonitor.show();
        replicateThread = ThreadUtils.newThread(()-> {
                SynchProfileComplexType synchProfileType;
                try {
                    // Collects synch levels into a replication profile; an SQL failure closes the
                    // monitor, shows the message and ends the thread.
                    synchProfileType = SynchProfileCastorUtils.createReplicateSyncProfile(environment.getDataSource());
                } catch (SQLException e) {
                    log.error(e);
                    progressMonitor.close();
                    JOptionPane.showMessageDialog(parent, e.getMessage());
                    return;
                }
                progressMonitor.close();
                ProfileDialog replicatorProfileDialog = new ProfileDialog(parent, synchProfileType);
                replicatorProfileDialog.pack();
                WindowUtils.centerToScreen(replicatorProfileDialog);

                // The packed dialog is widened by 50 pixels and then clipped to the work area of
                // its screen, so the extra width cannot push it off screen.
                Rectangle bounds = replicatorProfileDialog.getBounds();
                bounds.setSize(bounds.width+50, bounds.height);
                replicatorProfileDialog.setBounds(WindowUtils.getWorkArea(replicatorProfileDialog).intersection(bounds));
                replicatorProfileDialog.setVisible(true);
                if(replicatorProfileDialog.isCanceled()) return;
                SynchProfile synchProfile = SynchProfileCastorUtils.createFromCastor(synchProfileType, true);
                File replica = selectReplicaFile();
                if (replica == null) return;
                String name = replica.getName();
                // Picking the service.properties or hsqldb.properties file inside an existing
                // Derby or HSQLDB database selects the database directory instead: choosing
                // local.derby/service.properties gives local.derby.
                if (name.equalsIgnoreCase("service.properties") || name.equalsIgnoreCase("hsqldb.properties"))
                    replica = replica.getParentFile();
                String ext = FileUtils.getFileExt(replica);
                // The format comes from the extension alone; an extension other than derby, fdb or
                // hsqldb ends the thread silently.
                Format format = ObjectArrayUtils.getFirst(Format.values(), f -> f.getFileExtension().equalsIgnoreCase(ext));
                if (format == null) return;
                // Stored via Format.toString, which returns the extension, so selectReplicaFile
                // reads it back through getFormatForString next time.
                UserSettings.setString("replicator", "replicatorDataStoreFormat", format.toString());
                // Write-access probe; a failure has already been reported in a dialog, so the
                // thread just ends.
                if (!validateSelectedReplicaFile(replica, format)) return;
                if (replica.exists())
                    log.info("Update replica " + replica + ". Use F12->database->cancel replicate action to stop the replication");
                else
                    log.info("Writing replica to " + replica + ". Use F12->database->cancel replicate action to stop the replication");
                // Runs on this worker thread, so the event thread stays free during the copy.
                replicateDatabase(environment, synchProfile, replica, format);
            }
        ,"_replicateDatabase");
        replicateThread.start();
    }

    /**
     * Checks write access before replication. An existing Firebird replica is one file that must
     * be writable; an existing Derby or HSQLDB replica is a directory whose plain files must each
     * be writable. A new replica is created as a file or directory and deleted again to prove the
     * location is writable. Any IOException is shown and yields false.
     */
    private boolean validateSelectedReplicaFile(File replica, Format format) {
        try {
            if (replica.exists()) {
                if (format == Format.FIREBIRD) {
                    FileUtils.ensureWritable(replica);
                } else {
                    File[] files = replica.listFiles(File::isFile);
                    // listFiles returns null when the path is not a directory, for example an
                    // existing plain file named local.derby.
                    if (files == null) throw new IOException(String.format("Not a directory %s", replica));
                    ObjectArrayUtils.forEach(files, FileUtils::ensureWritable);
                }
                return true;
            }
            // Creation followed by deletion leaves no trace when it succeeds.
            if(format == Format.FIREBIRD)
                FileUtils.createFileIfAbsent(replica);
            else
                FileUtils.ensureDirExists(replica);
            FileUtils.delete(replica);
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, String.format("%s\n%s",replica.getParentFile(), e.getMessage()), "No write access", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Proposes a replica name in the region directory that does not exist yet, in the last used
     * format, Derby by default. Offers Derby, Firebird and HSQLDB filters and opens the chooser
     * with the proposed name preselected.
     */
    private File selectReplicaFile() {
        final Format initialFormat = getFormatForString(UserSettings.getString("replicator", "replicatorDataStoreFormat", Format.DERBY.toString()), Format.DERBY);
        File dir = FewsInstance.getRegionDir();
        File newReplicaFile = new File(dir, "local." + initialFormat.getFileExtension());
        int index = 0;
        // index++ yields 0 on the first retry, so after local.derby the names tried are
        // local0.derby, local1.derby and so on.
        while (newReplicaFile.exists())
            newReplicaFile = new File(dir, "local" + index++ + "." + initialFormat.getFileExtension());

        // The first filter, Derby, is the chooser's fallback; getFileOrDirectoryToSave switches to
        // the filter matching the initial format.
        ArrayBuilder<SimpleFileFilter> fileFiltersBuilder = SimpleFileFilter.clasz.newArrayBuilder();
        fileFiltersBuilder.add(new SimpleFileFilter(new String[]{"derby", "properties"}, "derby (*.derby, service.properties)"));
        fileFiltersBuilder.add(new SimpleFileFilter(new String[]{"fdb"}, "firebird (*.fdb)"));
        fileFiltersBuilder.add(new SimpleFileFilter(new String[]{"hsqldb", "properties"}, "hyper sql (*.hsqldb, hsqldb.properties)"));
        return getFileOrDirectoryToSave(parent,"Select a new replicate file or select an existing replicate file to update",FileUtils.getNameWithoutExt(newReplicaFile), initialFormat.getFileExtension(), fileFiltersBuilder.build());
    }

    /**
     * Only interrupts the replication thread; the replication stops only where the running code
     * responds to the interrupt.
     */
    private void cancelReplicate(ActionEvent actionEvent) {
        if (!replicateThread.isAlive()) return;
        log.info("Interrupting replication");
        ThreadUtils.interrupt(replicateThread);
    }

    /**
     * The item exists only for embedded local stores; the assert restates that precondition.
     */
    private void repairAndDefragLocalDataStoreActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        assert environment.getDataSource().getLocal().isEmbedded();
        environment.repairAndDefragLocalDataStore();
    }

    /**
     * acknowledgeAll runs on the shared slot, so it is refused while another job runs.
     */
    private void acknowledgeAllActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = ThreadUtils.newThread(environment::acknowledgeAll, "_acknowledgeAll");
        currentTaskThread.start();
    }

    /**
     * Resumes an existing recorder; otherwise creates one, lets the user choose the output file
     * and starts only if a file was chosen.
     */
    private void startResumeRecordingActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (aviRecorder != null) {
            aviRecorder.start();
        } else {
            aviRecorder = new AviRecorder();
            aviRecorder.setParentWindow(parent);
            // The new recorder stays in the field even when no file was chosen.
            if (aviRecorder.chooseFile()) aviRecorder.start();
        }
    }

    /**
     * Pause stops the recorder but keeps it open, so start/resume continues the same recording.
     */
    private void pauseRecordingActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (aviRecorder == null) return;
        aviRecorder.stop();
    }

    /**
     * Stop also closes and forgets the recorder, so the next start asks for a new file.
     */
    private void stopRecordingActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (aviRecorder == null) return;
        aviRecorder.stop();
        aviRecorder.close();
        aviRecorder = null;
    }

    /**
     * Converts the map extent's north-west and south-east corners to points in the map's geo datum
     * and copies them as left, right, top and bottom XML elements. Left and top come from the
     * north-west point, right and bottom from the south-east one; a legend line and the raw west,
     * east, south and north longitudes and latitudes follow.
     */
    private void copyCurrentMapExtentToClipboardActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        OMRect rect = guiEnvironment.getExplorerMapBean().getExtent();
        GeoDatum geoDatum = guiEnvironment.getExplorerMapBean().getGeoDatum();
        // Height is set to 0 for both corners; only the x and y of the converted points are used.
        GeoPoint nw = geoDatum.createLatLongZ(rect.getNorthLat(), rect.getWestLon(), 0);
        GeoPoint se = geoDatum.createLatLongZ(rect.getSouthLat(), rect.getEastLon(), 0);
        ClipboardUtils.setText(StringJoiner.newSkipMissing("\n").add(geoDatum)
                .format("<left>%s</left>", nw.getX())
                .format("<right>%s</right>", se.getX())
                .format("<top>%s</top>", nw.getY())
                .format("<bottom>%s</bottom>", se.getY())
                .add(" ").add("west long, east long, south lat, north lat")
                .add(rect.getWestLon()).add(rect.getEastLon()).add(rect.getSouthLat()).add(rect.getNorthLat())
                .toString());
    }

    /**
     * Serializes the selection's time series sets into a timeSeriesSets document against
     * timeSeriesSets.xsd and puts it on the clipboard; failures are only logged.
     */
    private void copySelectedTimeSeriesSetsToClipboard(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            TimeSeriesSets timeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
            TimeSeriesSetsComplexType originalTimeSeriesSets = new TimeSeriesSetsComplexType();
            for (int i=0, n=timeSeriesSets.size(); i<n; i++)
                originalTimeSeriesSets.addTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSets.get(i)));
            ClipboardUtils.setText(CastorUtils.getXmlText(originalTimeSeriesSets, "timeSeriesSets", "timeSeriesSets.xsd"));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Builds a display XML with one subplot per parameter group of the selected time series sets,
     * each set becoming its own sequence item within that subplot. Subplot order follows HashMap
     * iteration, so it need not match selection order.
     */
    private void copySelectedTimeSeriesSetsAsDisplayGroupToClipboard(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetsPerParamterGroup = getTimeSeriesSetsPerParameterGroup();
            DisplayComplexType displayGroup = new DisplayComplexType();
            DisplayComplexTypeChoice6 choice6 = new DisplayComplexTypeChoice6();
            displayGroup.setDisplayComplexTypeChoice6(choice6);
            DisplayComplexTypeChoice6Sequence displayChoiceSequence = new DisplayComplexTypeChoice6Sequence();
            choice6.setDisplayComplexTypeChoice6Sequence(displayChoiceSequence);
            // Sized to the number of groups, so every array slot is filled by the loop below.
            SubPlotComplexType[] subPlots = new SubPlotComplexType[timeSeriesSetsPerParamterGroup.keySet().size()];
            int i = 0;
            for (Map.Entry<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> entry : timeSeriesSetsPerParamterGroup.entrySet()) {
                subPlots[i] = getSubPlotComplexType(entry.getValue());
                i++;
            }
            displayChoiceSequence.setSubplot(subPlots);
            ClipboardUtils.setText(CastorUtils.getXmlText(displayGroup, "display", "displayGroups.xsd"));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Each time series set gets its own sequence with one item holding it; threshold axis scaling
     * and direction are set to null explicitly.
     */
    private static SubPlotComplexType getSubPlotComplexType(ArrayList<TimeSeriesSetComplexType> value) {
        SubPlotComplexType subPlotComplexType = new SubPlotComplexType();
        subPlotComplexType.setThresholdAxisScaling(null);
        subPlotComplexType.setDirection(null);
        SubPlotComplexTypeSequence[] subPlotSequences = new SubPlotComplexTypeSequence[value.size()];
        int i2 = 0;
        for (TimeSeriesSetComplexType timeSeriesSet : value) {
            SubPlotComplexTypeSequence subPlotSequence = new SubPlotComplexTypeSequence();
            subPlotSequences[i2] = subPlotSequence;
            i2++;
            SubPlotComplexTypeSequenceItem subPlotComplexTypeSequenceItem = new SubPlotComplexTypeSequenceItem();
            subPlotSequence.setSubPlotComplexTypeSequenceItem(subPlotComplexTypeSequenceItem);
            subPlotComplexTypeSequenceItem.setTimeSeriesSet(timeSeriesSet);
        }
        subPlotComplexType.setSubPlotComplexTypeSequence(subPlotSequences);
        return subPlotComplexType;
    }

    /**
     * Groups castor copies of the selected sets by their parameter's group; computeIfAbsent
     * creates the list on the first set of each group.
     */
    private HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> getTimeSeriesSetsPerParameterGroup() {
        HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetsPerParameterGroup = new HashMap<>();
        TimeSeriesSets timeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
        for (int i = 0, n = timeSeriesSets.size(); i<n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            ArrayList<TimeSeriesSetComplexType> timeSeriesSetsList = timeSeriesSetsPerParameterGroup.computeIfAbsent(timeSeriesSet.getParameter().getGroup(), group -> new ArrayList<>());
            timeSeriesSetsList.add(TimeSeriesSet.getCastorObject(timeSeriesSet));
        }
        return timeSeriesSetsPerParameterGroup;
    }

    /**
     * Turns clipboard XML into a temporary filter and selects it. The clipboard is parsed first as
     * a timeSeriesSets element and, when that fails, read again as a single timeSeriesSet. An
     * empty clipboard ends the action silently.
     */
    private void pasteTimeSeriesSetsXmlFromClipboardAsFilter(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            TimeSeriesSetsComplexType originalTimeSeriesSets = null;
            try (LineReader reader = ClipboardUtils.getReader()) {
                if (reader == null) return;
                originalTimeSeriesSets = (TimeSeriesSetsComplexType) Unmarshaller.unmarshal(TimeSeriesSetsComplexType.class, reader);
            } catch (Exception ignore) {}
            // The second attempt is not guarded, so its failure reaches the outer catch below.
            if(originalTimeSeriesSets == null) {
                try (LineReader reader = ClipboardUtils.getReader()) {
                    if (reader == null) return;
                    originalTimeSeriesSets = new TimeSeriesSetsComplexType();
                    originalTimeSeriesSets.addTimeSeriesSet((TimeSeriesSetComplexType) Unmarshaller.unmarshal(TimeSeriesSetComplexType.class, reader));
                }
            }

            ArrayBuilder<TimeSeriesSet> builder = TimeSeriesSet.clasz.newArrayBuilder();
            for (TimeSeriesSetComplexType timeSeriesSetType : originalTimeSeriesSets.getTimeSeriesSet()) {
                timeSeriesSetType.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS.toString());
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, environment.getRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE);
                RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
                // Sets without a relative view period get one day either side: -86400000 to
                // 86400000 ms, that is 24 * 60 * 60 * 1000.
                if (relativeViewPeriod == RelativePeriod.NEVER && timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
                    relativeViewPeriod = RelativePeriod.create(-86400000L, 86400000L);
                builder.add(timeSeriesSet.toBuilder().addFlags(64).setRelativeViewPeriod(relativeViewPeriod).build());
            }
            if (builder.isEmpty()) return;
            // Cancel returns null and nothing is added; an empty name is accepted.
            String filterName = JOptionPane.showInputDialog(parent, "Give filter name");
            if (filterName == null) return;
            Filters filters = environment.getRegionConfig().getFilters();
            TimeSeriesSets timeSeriesSets = new TimeSeriesSets(builder.build());
            // The id is temporary followed by the current filter count, e.g. temporary12 when 12
            // filters exist. The validation view period comes from the first set, and locations
            // are resolved at the current system time.
            Filter filter = new Filter("temporary" + filters.size(), filterName, "temporary filter", null, null, timeSeriesSets.get(0).getValidationViewPeriod(), 8, null, timeSeriesSets, TimeSeriesFilters.NONE, RelativePeriod.NEVER, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getLocations(environment.getSystemTime()), timeSeriesSets.getParameters(), Qualifier.NONE, null, TimeSeriesSets.NONE);
            filter.initSubFilters(Filters.NONE);
            filter.initFirstParentFilter(Filter.NONE);
            // Registered as a temporary filter of the region config's filters.
            filters.addTemporaryFilter(filter);
            
            // The GUI reloads its filters before the new filter is selected, so the selection can
            // refer to it.
            guiEnvironment.reloadFilters();
            Filters selectedFilters = new Filters(new Filter[]{filter});
            environment.getSelection().setSelection(selectedFilters, null, null, null);
        } catch (Exception e) {
            // A castor FieldDescriptor error means the clipboard held some other XML, so the user
            // gets a hint dialog instead of a log entry.
            if (ExceptionUtils.getAllMessages(e).contains("unable to find FieldDescriptor"))
                JOptionPane.showMessageDialog(popupMenu, "Invalid time series set(s) xml, copy and paste complete <timeSeriesSet> or <timeSeriesSets> element only.", "Copy / paste error", JOptionPane.ERROR_MESSAGE);
            else log.error(e);
        }
    }

    /**
     * Logs a memory report: data store info, display groups, time series icons, explorer trees,
     * Java caches, thread stacks, heap and non-heap memory, then an estimate of native memory and
     * the allocated and maximum totals.
     */
    private void logDatabaseInfo(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            environment.getDataStore().logInfoReport();
            log.info("display groups: " + ByteSize.toString(DisplayGroups.getLastMemoryUsage()));
            log.info("time series info (icons): count %d / memory %s", guiEnvironment.getTimeSeriesInfos().size(), ByteSize.toStringLazy(guiEnvironment.getTimeSeriesInfos().getMemorySize()));
            log.info("explorer trees: %s", ByteSize.toStringLazy(guiEnvironment.getExplorerTreesMemorySize()));
            // Cache memory is reported separately because it is released on memory shortage.
            long cacheMemorySize = CacheUtils.getMemoryUsage();
            log.info("java cache memory: %s (released on memory shortage)", ByteSize.toStringLazy(cacheMemorySize));
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            // Thread memory is the sum over all live threads of the stack size ThreadUtils reports
            // for each.
            log.info("java threads: count %s / memory %s", threads.size(), ByteSize.toStringLazy(ObjectArrayUtils.sumLongs(Clasz.threads.newArrayFrom(threads), ThreadUtils::getStackSize)));
            MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
            log.info("java non heap memory %s ",ByteSize.toStringLazy(memoryMXBean.getNonHeapMemoryUsage().getUsed()));

            // Heap without cache is the usage MemoryManager recorded after the last garbage
            // collection.
            log.info("java heap memory (without cache) %s ",ByteSize.toStringLazy(MemoryManager.getUsedMemoryAfterLastGC()));
            long allocatedMemory = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getCommittedVirtualMemorySize();
            MemoryUsage heapMemoryUsage = SystemUtils.getHeapMemoryUsage();
            // Native memory is committed virtual memory minus committed non-heap and heap: 2048
            // MiB committed virtual, 200 MiB non-heap and 1024 MiB heap give 824 MiB.
            long untracedNativeMemory = allocatedMemory - memoryMXBean.getNonHeapMemoryUsage().getCommitted() - heapMemoryUsage.getCommitted();
            // On Linux a result above 4 GiB (4 * 1024^3 bytes) is replaced by a fixed estimate,
            // 300 MiB for a Firebird data source and 150 MiB otherwise, and the allocated total is
            // rebuilt from that estimate.
            if (SystemUtils.IS_LINUX && untracedNativeMemory > 4L * 1024 * 1024 * 1024) {
                untracedNativeMemory = environment.getDataSource() instanceof FirebirdExtendedDataSource ? 300L * 1024 * 1024 : 150L * 1024 * 1024;
                allocatedMemory = untracedNativeMemory + memoryMXBean.getNonHeapMemoryUsage().getCommitted() + heapMemoryUsage.getCommitted();
            }
            log.info("native memory %s ", ByteSize.toStringLazy(untracedNativeMemory));
            log.info("allocated memory %s ",ByteSize.toStringLazy(allocatedMemory));
            // Max adds the heap that can still grow: 2048 MiB allocated, heap max 4096 MiB and
            // 1024 MiB committed gives 5120 MiB.
            log.info("max memory %s ",ByteSize.toStringLazy(allocatedMemory + heapMemoryUsage.getMax() - heapMemoryUsage.getCommitted()));
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void logConnections(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        environment.getDataSource().logInfo();
    }

    /**
     * Lists each open AutoCloseable that SystemUtils tracks, one per line.
     */
    private static void logOpenFilesAndSockets(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        log.info("Open files and resources : \n"+ TextUtils.join(SystemUtils.getOpenAutoCloseables(), '\n'));
    }

    /**
     * Reads FewsSessions rows modified within the last 31 days from the local source, logs one
     * line per session, then a summary per session mcId. On failure the log includes the last
     * client info read, which points at the row being parsed.
     */
    private void logSessions() {
        log.info("Logging sessions from last 31 days");
        String clientSystemInfo = "";
        // 2678400000 ms below is 31 * 86400000, the 31 days in the first log line.
        try (ExtendedConnection conn = environment.getDataSource().getLocal().getConnection(); ExtendedPreparedStatement ps = conn.prepareStatement("SELECT ocAddress, sessionMcId, userId, pid, modificationTime, loginTime, clientSystemInfo FROM FewsSessions WHERE modificationTime >= ?")) {
            ps.setTimestamp("modificationTime", System.currentTimeMillis() - 2678400000L);
            Map<String, SessionStatistics> sessionStatistics = new HashMap<>();
            try (ExtendedResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    clientSystemInfo = rs.getString("clientSystemInfo");
                    // Rows whose client info mentions initial refresh or DataAccessComponent are
                    // left out of both the lines and the totals.
                    if(clientSystemInfo.contains("initial refresh") || clientSystemInfo.contains("DataAccessComponent"))
                        continue;

                    String ocAddress = rs.getString("ocAddress");
                    String mcId = rs.getString("sessionMcId");
                    String userId = rs.getString("userId");
                    String pid = rs.getString("pid");
                    long modificationTime = rs.getTimeStampAsMillis("modificationTime");
                    long loginTime = rs.getTimeStampAsMillis("loginTime");
                    // Reconnection rows carry the attempt count after the prefix:
                    // ReconnectionStrategy - attempt 4 gives 4.
                    boolean reconnected = clientSystemInfo.startsWith("ReconnectionStrategy - attempt");

                    SessionStatistics sessionStats = sessionStatistics.computeIfAbsent(mcId, mc -> new SessionStatistics());
                    // A session counts as active when modified less than one hour (3600000 ms)
                    // ago.
                    if (System.currentTimeMillis() - modificationTime < 3600000L)
                        sessionStats.activeSessions++;
                    sessionStats.sessions++;
                    long duration = modificationTime - loginTime;
                    sessionStats.sessionDuration += duration;
                    String description;
                    if (reconnected) {
                        int attempts = Integer.parseInt(clientSystemInfo.substring("ReconnectionStrategy - attempt ".length()));
                        sessionStats.reconnectionAttempts += attempts;
                        description = "Reconnected after " + attempts + " attempt(s)";
                        sessionStats.disconnections++;
                        // With the summary's 5000 ms per attempt, fewer than 3 attempts means
                        // under 15 s of disconnection: 2 attempts count as small (10 s), 3 as
                        // longer (15 s).
                        if (attempts < 3) sessionStats.smallReconnections++;
                        else sessionStats.longerReconnections++;
                    } else {
                        // Non-reconnection rows without a build number are skipped after having
                        // been counted in the session totals above.
                        int buildNumberIndex = clientSystemInfo.indexOf("build number");
                        if(buildNumberIndex == -1)
                            continue;
                        int datastoreBase = clientSystemInfo.indexOf("Datastore:");
                        // The data store path is the text after Datastore: up to the next newline.
                        // A missing marker or newline makes the indices invalid and the exception
                        // ends the whole report.
                        String dataStorePath = clientSystemInfo.substring(datastoreBase + "Datastore: ".length(), datastoreBase + clientSystemInfo.substring(datastoreBase).indexOf('\n'));
                        // The build number is the five characters after build number and a space.
                        description = "Build " + clientSystemInfo.substring(buildNumberIndex + "build number ".length(), buildNumberIndex + "build number ".length() + 5) + " from " + dataStorePath;
                    }
                    description += " last activity at " + DateUtils.toString(modificationTime);
                    log.info(mcId + "_" + userId + "_" + ocAddress + "_" + pid + " " + description + " " + DateUtils.formatTimeSpanMillis(duration));
                }
            }
            for (Map.Entry<String, SessionStatistics> sessions : sessionStatistics.entrySet()) {
                String  mcId = sessions.getKey();
                SessionStatistics value = sessions.getValue();
                // Disconnect duration is estimated at 5 s per reconnection attempt: 7 attempts log
                // 35 s.
                log.info("mcId: " + mcId + ", active sessions: " + value.activeSessions + ", total registered sessions last month: " + value.sessions +
                        ", duration: " + DateUtils.formatTimeSpanMillis(value.sessionDuration) + ", disconnections: " + value.disconnections +
                        ", disconnect duration: " + DateUtils.formatTimeSpanMillis(value.reconnectionAttempts * 5000L) + ", reconnection attempts: " + value.reconnectionAttempts +
                        ", <15s disconnections: " + value.smallReconnections + ", >=15s disconnections: " + value.longerReconnections);
            }
        } catch (Exception e) {
            log.error("Could not log session %s, %s", clientSystemInfo, e);
        }
    }

    /**
     * Runs the session report on a new thread because it queries the database.
     */
    private void logSessions(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        ThreadUtils.newThread(this::logSessions, "_logSessions").start();
    }


    /**
     * Per-mcId totals filled by logSessions; sessionDuration sums modification minus login time in
     * milliseconds.
     */
    private static class SessionStatistics {
        int sessions = 0;
        int activeSessions = 0;
        long sessionDuration = 0;
        int disconnections = 0;
        int reconnectionAttempts = 0;
        int smallReconnections = 0;
        int longerReconnections = 0;
    }

    /**
     * Replica database formats, each tied to its file extension.
     */
    public enum Format {
        DERBY("derby"),
        FIREBIRD("fdb"),
        HSQLDB("hsqldb");
        private final String fileExtension;

        Format(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        /**
         * Returns the extension, which is how the format is stored in user settings and matched by
         * getFormatForString.
         */
        @Override
        public String toString() {
            return fileExtension;
        }
    }

    /**
     * Prompts with the current threshold and applies the typed value to the data source, its local
     * source and, when present, the external tables' source. Cancel changes nothing; text that is
     * not a long integer throws before any change and is logged.
     */
    private void setLogQueryMinimalExecutionMillisActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            ExtendedDataSource ds = environment.getDataSource();
            String s = JOptionPane.showInputDialog(parent, "Set minimal execution time in milliseconds before logging sql statements", ds.getLogQueryMinimalExecutionMillis());
            if (s == null) return;
            ds.setLogQueryMinimalExecutionMillis(Long.parseLong(s));
            ds.getLocal().setLogQueryMinimalExecutionMillis(Long.parseLong(s));
            ExternalTables externalTables = environment.getDataStore().getExternalTables();
            // ExternalTables.NONE marks the absence of external tables, so only a real external
            // source is updated.
            if (externalTables != ExternalTables.NONE)
                externalTables.getDataSource().setLogQueryMinimalExecutionMillis(Long.parseLong(s));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Logs id sequences of time series groups first, then ensembles; failures are logged.
     */
    private void logTimeSeriesBlobIdSequences(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
            timeSeriesBlobs.getTimeSeriesGroups().logIdSequences();
            timeSeriesBlobs.getEnsembles().logIdSequences();
        } catch (Exception e) {
         log.error(e);
        }
    }

    /**
     * Corruption testing runs on the shared slot; deleteDetectedCorruptTimeSeriesBlobs relies on
     * its results.
     */
    private void testAllBlobsForCorruptionsActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = ThreadUtils.newThread(this::testAllBlobsForCorruptionsRunnable, "_TestAllBlobsForCorruptions");
        currentTaskThread.start();
    }

    /**
     * Runs on the event thread but still refuses while a job, such as the corruption test,
     * occupies the slot.
     */
    private void deleteDetectedCorruptTimeSeriesBlobs(ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        try {
            // False means there are no test results yet, so the user is told to run the test
            // first.
            if(!environment.getDataStore().getRuns().getTimeSeriesBlobs().deleteDetectedCorruptBlobs())
                log.info("First run test all time series blobs for corruptions");
            else
                log.info("Finished deleting corrupt time series blobs");
        } catch (DataStoreException e) {
            log.error(e.getMessage(), event);
        }
    }

    private void testAllBlobsForCorruptionsRunnable() {
        try {
            CorruptTimeSeriesBlobAnalyser.testAllBlobs(environment.getDataStore());
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Conversion occupies the shared slot until it finishes.
     */
    private void convertBlobsTo201902Format(ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = ThreadUtils.newThread(this::convertBlobsTo201902FormatRunnable, "_convertBlobsTo201902Format");
        currentTaskThread.start();
    }

    /**
     * The converter is closed before the blob caches are cleared, so cached blobs are dropped only
     * after conversion ended.
     */
    private void convertBlobsTo201902FormatRunnable() {
        try {
            try (TimeSeriesBlobGzAndSegmentsConverter converter = new TimeSeriesBlobGzAndSegmentsConverter(environment.getDataStore())) {
                converter.covertAllBlobs();
            }
            // Reached only when conversion did not throw; a failure leaves the caches as they were
            // and is logged.
            environment.getDataStore().getRuns().getTimeSeriesBlobs().clearCaches();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * The event overload schedules the no-argument overload on the shared slot.
     */
    private void repairGridSynchLevels(ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = ThreadUtils.newThread(this::repairGridSynchLevels, "_repairGridSynchLevels");
        currentTaskThread.start();
    }

    /**
     * Logs the row count returned by the blob store together with the level mapping 0 to 2 and 1
     * to 6.
     */
    private void repairGridSynchLevels() {
        try {
            log.info("Start repairing grid synch levels");
            int rows = environment.getDataStore().getRuns().getTimeSeriesBlobs().repairGridSynchLevels();
            log.info("Finished repairing grid synch levels of %d rows, 0 -> 2 and 1 -> 6", rows);
        } catch (DataStoreException e) {
            log.error(e);
        }
    }

    /**
     * Requires the 2019.02 segmented blob format. Asks for a new .gbin target named after the
     * instance by default, then moves grid data on the shared slot.
     */
    private void moveTimeSeriesGridDataToGridBinFileActionListener(ActionEvent event) {
        if (!environment.getDataStore().getRuns().getTimeSeriesBlobs().isSegmentedBlobAndGzSupported()) {
            JOptionPane.showMessageDialog(parent, "First convert the blobs to the 201902 format");
            return;
        }
        if (!ensureCurrentTaskFinished()) return;
        File newFile = getFileToSave(parent, "Water coach gbin dir and scenario name", FewsInstance.getName(), "gbin");
        if (newFile == null) return;
        // The chosen file is captured by the lambda; the dialog work is complete before the thread
        // starts.
        currentTaskThread = ThreadUtils.newThread(() -> moveTimeSeriesGridDataToGridBinFileRunnable(newFile), "_moveGridTimeSeriesBlobsToSeparateBinFile");
        currentTaskThread.start();
    }

    /**
     * Moves grid blobs into the separate file, then records its length as unused disk space on the
     * data source and repairs and defragments the local store.
     */
    private void moveTimeSeriesGridDataToGridBinFileRunnable(File newFile) {
        try {
            log.info("Start moving grid data to %s", newFile);
            environment.getDataStore().getRuns().getTimeSeriesBlobs().moveGridTimeSeriesBlobsToGridBinFile(newFile);
            log.info("Finished moving grid data to %s", newFile);
            // The unused disk space is set from the new file's length after the move has
            // completed.
            environment.getDataStore().getDataSource().setUnusedDiskspace(newFile.length());
            environment.repairAndDefragLocalDataStore();
        } catch (DataStoreException e) {
            log.error(e);
        }
    }

    /**
     * Guard for the single job slot: a running job yields a dialog naming the thread and false;
     * otherwise true, and the caller replaces currentTaskThread.
     */
    private boolean ensureCurrentTaskFinished() {
        if (!currentTaskThread.isAlive()) return true;
        JOptionPane.showMessageDialog(parent, currentTaskThread + " is still running");
        return false;
    }

    /**
     * Imports modifiers from another OC or SA through the PI web service at the URL the dialog
     * supplies. Each modifier type of the region config is fetched and imported separately on a
     * worker thread; a failing type is logged and the loop continues.
     */
    private void importModifiers(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        ModifiersImportDialog modifiersImportDialog = new ModifiersImportDialog(WindowUtils.findTopWindow());
        if (modifiersImportDialog.getOption() != JOptionPane.OK_OPTION) return;
        // The service model is built on the event thread; the proxy to the remote URL is created
        // on the worker.
        Service fewsPiService = new ObjectServiceFactory().create(FewsPiService.class);
        XFireProxyFactory proxyFactory = new XFireProxyFactory();
        log.info("Start importing modifiers");
        ((Thread) ThreadUtils.newThread(() -> {
            FewsPiService service;
            try {
                // A malformed URL throws unchecked and ends the thread before any import.
                service = (FewsPiService) proxyFactory.create(fewsPiService, modifiersImportDialog.getConnectionUrl());
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            RegionConfig regionConfig = environment.getRegionConfig();
            for (ModifierType modifierType : regionConfig.getModifierTypes().getAllModifiers()) {
                try {
                    String xml = service.getModifiers(modifierType.getId());
                    // Null or empty XML means the remote side has nothing of that type. The
                    // boolean passed to importFromXml is whether the session type is SO.
                    if (xml != null && !xml.isEmpty())
                        new ImportModifiers(environment.getDataStore(), regionConfig, environment.getSystemTime(), environment.getSession()).importFromXml(xml, environment.getSession().getType() == SystemActivityType.SO);
                } catch (Exception e) {
                    log.error("Error when trying to import modifiers from type:%s %s", modifierType.getId(), e);
                }
            }
            log.info("Import finished");
        }, "_importing modifiers")).start();
    }

    /**
     * Refused while a water coach time is set; otherwise the WaterCoach table is emptied and the
     * deleted row count is logged.
     */
    private void deleteWaterCoachSessionInfo(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if(VirtualTime.isWaterCoachTimeSet()) {
            log.warn("Cannot delete WaterCoach session info when in WaterCoach mode");
            return;
        }

        try {
            // Returns the number of deleted rows; 0 means the table was already empty.
            int rowsDeleted = WaterCoachTableUtils.emptyWaterCoachTable(environment.getDataSource());
            if(rowsDeleted > 0) {
                log.info("%s row deleted from the database table WaterCoach",rowsDeleted);
            } else {
                log.info("There is no session info in the database table WaterCoach");
            }

        } catch (Exception e) {
            log.error("An error occurred when trying to delete WaterCoach session info %s", e);
        }
    }

    /**
     * The dialog chooses locations. The export directory must be empty, see askExportDir, and the
     * export runs on its own thread.
     */
    private void exportRiemannBoundaryConstantsActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionLocations regionLocations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();
        RiemannBoundaryConstantsExportDialog dialog = new RiemannBoundaryConstantsExportDialog(WindowUtils.findTopWindow(), regionLocations, locationSets);
        if (dialog.getOption() != JOptionPane.OK_OPTION) return;
        File exportDir = askExportDir();
        if (exportDir == null) return;
        ((Thread) ThreadUtils.newThread(() -> dialog.exportConstants(exportDir), "_exportRiemannBoundaryConstants")).start();
    }

    /**
     * Exports the OC deleted rows table into a new zip file.
     */
    private void exportDeletedRowsAsZipActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("zip");
        if (file == null) return;
        try {
            // Global row ids already recorded as processed are read first and passed to the
            // export.
            RowIdSet previousSynchLevels = new ProcessedDeletedRowsTable(environment.getDataSource()).readProcessedGlobalRowIds();
            (new DeletedRowsTable(environment.getDataSource(), "OC")).exportDeletedRows(previousSynchLevels, file);
        } catch (Exception e) {
            log.error("Could not save deleted rows to %s %s", file, e);
        }
    }
    /**
     * showConfirmDialog returns 0 for Yes, which equals OK_OPTION, so Yes proceeds and No or
     * closing the dialog aborts.
     */
    private void commitTemporaryModifiers(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All temporary modifiers will be committed! Continue?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            return;
        ArrayBuilder<ModifierDescriptor> builder = ModifierDescriptor.clasz.newArrayBuilder();
        // Every modifier descriptor in the store is collected, not only temporary ones.
        for (ModifierDescriptor descriptor : environment.getDataStore().getRuns().getModifierDescriptors())
            builder.add(descriptor);

        // Runs on the event thread, so the message dialog appears only after commitModifiers
        // returned.
        ModifiersUtil.commitModifiers(builder.build(), environment.getDataStore(), environment.getRegionConfig(), false);
        JOptionPane.showMessageDialog(parent, "All modifiers are committed");
    }

    /**
     * Same confirmation idiom; the deletion runs on its own thread and logs either the elapsed
     * time or the error.
     */
    private void deleteAllModifiers(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All existing modifiers will be deleted! Continue?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            return;
        ThreadUtils.newThread(()->{
            ElapsedTime elapsedTime = ElapsedTime.start();
            log.info("Started deleting all modifiers");
            try {
                ModifiersUtil.deleteAllModifiers(environment.getDataStore(), environment.getClientType().isStandAlone());
            } catch (Exception e) {
                log.error("An error occurred when trying to delete modifiers %s", e);
                return;
            }
            log.info("Deleted all modifiers in %s",elapsedTime);
            },"_delete all modifiers").start();
    }

    /**
     * Differs from deleteAllModifiers in the extra true argument and in running on the event
     * thread, with a confirmation dialog at the end.
     */
    private void deleteLocationAttributeModifiers(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All existing location attribute modifiers will be deleted! Continue?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            return;
        try {
            // The stand-alone flag is passed in both delete variants.
            ModifiersUtil.deleteAllModifiers(environment.getDataStore(), environment.getClientType().isStandAlone(), true);
        } catch (Exception e) {
            log.error("An error occurred when trying to delete attribute modifiers %s", e);
            return;
        }
        JOptionPane.showMessageDialog(parent,"All location attribute modifiers are deleted from the local data store!");
    }

    /**
     * Deletes manual log entries of the local store and reports the count.
     */
    private void deleteAllManualLocalMessages(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            // The appender is looked up by class; the assert documents that one is expected to be
            // configured.
            LogEntriesTableLogAppender appender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            int deletedRows = appender.getLogTable().deleteAllManualLocalMessages();
            JOptionPane.showMessageDialog(parent, deletedRows + "  manual log entries deleted from local data store");
        } catch (Exception e) {
            log.error(e);
        }
    }
    /**
     * Deletes every warm state without asking for confirmation; failures are logged.
     */
    private void deleteAllWarmStates(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            environment.getDataStore().getRuns().getWarmStates().deleteAll();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Uses the shared slot but checks isAlive inline instead of calling ensureCurrentTaskFinished,
     * with its own message.
     */
    private void validateConstraintsCentralDatabase(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (currentTaskThread.isAlive()){
            JOptionPane.showMessageDialog(parent,"Background task already running");
            return;
        }
        currentTaskThread = ThreadUtils.newThread(()-> {
                try {
                    log.info("Start validating constraints central database");
                    // Keys and indices of the runs storage are checked first, then those of the
                    // config storage, then the constraint validator runs.
                    environment.getDataStore().getRunsStorage().checkKeysAndIndices();
                    environment.getDataStore().getConfigStorage().checkKeysAndIndices();
                    new ConstraintValidator(environment.getDataSource()).validate();
                    log.info("Validating constraints central database finished");
                } catch (Exception e) {
                    log.error(e);
                }
        }, "_Validate Constraints Central Database");
        currentTaskThread.start();
    }

    /**
     * Renders the map bean at its current size into an offscreen image and writes it as PNG to a
     * new file.
     */
    private void createPngFileFromCurrentMapActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("png");
        if (file == null) return;
        BufferedMapBeanx bufferedMapBean = guiEnvironment.getExplorerMapBean();
        int h = bufferedMapBean.getHeight();
        int w = bufferedMapBean.getWidth();
        // An opaque projection background (alpha 255) gives an RGB image; any transparency keeps
        // an alpha channel.
        int type = ((Proj)bufferedMapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(w, h, type);
        try {
            Graphics g = image.createGraphics();
            try {
                bufferedMapBean.paint(g);
            } finally {
                // Graphics are disposed and the image flushed in finally blocks, so resources are
                // released even when painting or writing fails.
                g.dispose();
            }
            try {
                ImageIO.write(image, "png", file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            image.flush();
        }
    }

    /**
     * Encrypts the entered text and copies the result to the clipboard; cancel returns null and
     * nothing is copied.
     */
    private void encryptPasswordActionListener(ActionEvent event) {
        try {
            String decrypted = JOptionPane.showInputDialog(parent, "Give password to encrypt");
            if (decrypted == null) return;
            ClipboardUtils.setText(EncryptionUtils.encrypt(decrypted, "<encryption-key>"));
            JOptionPane.showMessageDialog(parent, "Encrypted password is copied to the clipboard");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes every thread's description numbered from 1, then its stack frames each prefixed with
     * at, then a dashed separator, and copies the whole text to the clipboard.
     */
    private void threadDumpsToClipBoardActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        try {
            try (StringWriter stringWriter = new StringWriter()) {
                Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
                int i = 1;
                for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                    stringWriter.write(Integer.toString(i++));
                    stringWriter.write(':');
                    stringWriter.write(entry.getKey().toString());
                    stringWriter.write('\n');
                    // The first frame follows the thread line directly; only the later frames get
                    // the at prefix from the join separator.
                    stringWriter.write(TextUtils.join(entry.getValue(), "\n  at "));
                    stringWriter.write('\n');
                    stringWriter.write("------------------------------------------------------------------------------------------------------------");
                    stringWriter.write('\n');
                }
                ClipboardUtils.setText(stringWriter.toString());
            }
            JOptionPane.showMessageDialog(parent, "Thread dumps copied to the clipboard");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops in-memory time series state. A DataStoreException is rethrown unchecked.
     */
    private void clearTimeSeriesCachesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        log.info("clear time series caches");
        TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
        try {
            // Flushes first so pending writes reach the store before the memory caches,
            // integration cache file and index slack are dropped.
            timeSeriesBlobs.flush();
            timeSeriesBlobs.clearCaches();
            timeSeriesBlobs.clearDirectDatabaseAndArchiveIntegrationCacheFile();
            timeSeriesBlobs.trimIndicesToSize();
            // Blobs still referenced after clearing are only reported.
            if (timeSeriesBlobs.getReferencedBlobsCount() > 0)
                log.info(timeSeriesBlobs.getReferencedBlobsCount() + " blobs still referenced after clearing time series memory cache");
            ((DefaultExtendedDataSource)environment.getDataSource()).clearMetaDataCache();
            log.info("clearing latest task run cache");
            environment.getDataStore().getRuns().getTaskRunDescriptors().clearMemoryCaches();
            log.info("reloading task run info for ifd icons");
            // Topology nodes are marked dirty so task run descriptors for the icons are loaded
            // again.
            SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(environment.getRegionConfig().getTopology());
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears any water coach virtual time before asking the environment to restart.
     */
    private void restartActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        VirtualTime.clearWaterCoachTime();
        environment.exit(RestartChoice.RESTART);
    }

    /**
     * Exports default config into a chosen empty directory; the zip variant below writes the same
     * export to a new zip file.
     */
    private void exportDefaultConfigActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        try {
            environment.getDataStore().getConfig().exportDefaults(dir);
        } catch (DataStoreException e) {
            log.error(e);
        }
    }

    private void exportDefaultConfigAsZipActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("zip");
        if (file == null) return;
        try {
            environment.getDataStore().getConfig().exportDefaults(file);
        } catch (DataStoreException e) {
            log.error(e);
        }
    }

    /**
     * Current warm states use the cold state config files, the default cold state group and the
     * module instance descriptors.
     */
    private void exportCurrentWarmStatesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        try {
            DataStore dataStore = environment.getDataStore();
            RegionConfig regionConfig = environment.getRegionConfig();
            dataStore.getRuns().getWarmStates().exportCurrents(
                    dir, dataStore.getConfig().getColdStatesConfigFiles(), regionConfig.getColdStateGroups().getDefaultGroup(), regionConfig.getModuleInstanceDescriptors());
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Exports all warm states rather than the current ones, with the same config files and default
     * group but without module instance descriptors.
     */
    private void exportAllWarmStatesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        try {
            DataStore dataStore = environment.getDataStore();
            dataStore.getRuns().getWarmStates().exportAllStates(
                    dir, dataStore.getConfig().getColdStatesConfigFiles(), environment.getRegionConfig().getColdStateGroups().getDefaultGroup());
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Location sets become csv files in an empty directory, resolved at the current system time.
     */
    private void exportLocationSetsAsCsvFilesConfigActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        // Every available charset is offered, with ISO-8859-1 preselected; cancel ends the export.
        Object[] charsets = Charset.availableCharsets().values().toArray();
        Charset charset = (Charset) JOptionPane.showInputDialog(parent,
                "Choose Charset", "Export Location Sets to Csv Files", JOptionPane.QUESTION_MESSAGE, null, charsets, StandardCharsets.ISO_8859_1);
        if (charset == null) return;
        environment.getDataStore().getConfig().exportLocationSetsAsCsvFiles(dir, charset, environment.getSystemTime());
    }

    /**
     * Export columns are created from the attribute definitions before the attributes are read;
     * exportAttributes then writes them.
     */
    private void exportParametersAsCsvFilesConfigActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionParameters parameters = regionConfig.getParameters();
        ParameterUtils.createCsvExportColumns(regionConfig.getAttributeDefs(),parameters);
        exportAttributes(ParameterUtils.getAttributes(parameters), "parameters");
    }

    /**
     * Dumps the whole ThresholdEvents table to a new csv file. Failures are logged and shown in a
     * dialog, and the end is logged in every case.
     */
    private void saveThresholdsCsvActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("thresholdEvents","csv");
        if (file == null) return;

        try {
             ((ExtendedDataSource) ObjectUtils.ignoreCloseable(environment.getDataStore().getDataSource())).executeQuery("SELECT * FROM ThresholdEvents", rs -> saveThresholdsToCsv(file, rs));
        } catch (Exception e) {
            log.error(e);
            JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "Failed, check log file for complete message: " + e.getMessage(), "error", JOptionPane.ERROR_MESSAGE);
        } finally {
            log.info("Saving thresholds ended");
        }
    }

    /**
     * Writes a header row of column labels, then one row per record. Each field is wrapped in
     * double quotes, with quote-comma-quote between fields.
     */
    private static void saveThresholdsToCsv(File file, ExtendedResultSet rs) throws IOException, SQLException {
        try (BufferedOutputStream out = FileUtils.newBufferedOutputStream(file);
             PrintWriter writer = new PrintWriter(out, true)) {
            int nrOfColumns = rs.getMetaData().getColumnCount();
            for (int i = 0; i < nrOfColumns; i++) {
                if (i > 0) writer.print("\",\"");
                else writer.print("\"");
                writer.print(rs.getMetaData().getColumnLabel(i + 1));
            }
            // Timestamps are written in GMT with US month names.
            FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MMM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
            writer.println("\"");
            while (rs.next()) {
                for (int i = 0; i < nrOfColumns; i++) {
                    if (i > 0) writer.print("\",\"");
                    else writer.print("\"");
                    // Timestamp columns are formatted; every other column is written with its
                    // object's toString, and null objects leave the field empty.
                    if (rs.getMetaData().getColumnType(i + 1) == Types.TIMESTAMP) {
                        long timestamp = rs.getTimeStampAsMillis(i + 1);
                        // wasNull must follow the getter directly to tell a null timestamp from a
                        // real value; a null leaves the field empty.
                        if (!rs.wasNull()) {
                            writer.print(dateFormat.format(timestamp));
                        }
                    } else {
                        Object object = rs.getObject(i + 1);
                        if (object != null) writer.print(object);
                    }
                }
                writer.println("\"");
            }
        }
    }

    /**
     * Exports visible modifier descriptors that have at least one attribute modifier into a new
     * xml file.
     */
    private void exportAllLocationAttributeModifiersActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("locationAttributeModifiers", "xml");
        if (file == null) return;
        ArrayBuilder<ModifierDescriptor> builder = ModifierDescriptor.clasz.newArrayBuilder();
        // The attribute modifiers are fetched per descriptor, so a descriptor with none is
        // skipped.
        for (ModifierDescriptor descriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (descriptor.isVisible() && environment.getDataStore().getRuns().getAttributeModifiers().get(descriptor).length > 0)
                builder.add(descriptor);
        }
        try {
            new ModifiersWriter(builder.build(), environment.getDataStore(), environment.getRegionConfig()).write(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Exports every visible modifier descriptor; write failures are rethrown unchecked.
     */
    private void exportAllModifiersActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("modifiers", "xml");
        if (file == null) return;
        ArrayBuilder<ModifierDescriptor> builder = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor descriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (descriptor.isVisible())
                builder.add(descriptor);
        }
        try {
            new ModifiersWriter(builder.build(), environment.getDataStore(), environment.getRegionConfig()).write(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Same path as the parameter export, applied to the region's qualifiers.
     */
    private void exportQualifiersAsCsvFilesConfigActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionQualifiers qualifiers = regionConfig.getQualifiers();
        QualifierUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), qualifiers);
        exportAttributes(QualifierUtils.getAttributes(qualifiers), "qualifiers");
    }

    /**
     * Shared tail of the parameter and qualifier exports: asks for a new csv named after the
     * export and a charset, then writes the attributes with the region's attribute definitions.
     * Cancelling either prompt ends silently; write failures are rethrown unchecked.
     */
    private void exportAttributes(Attributes[] attributes, String name) {
        File file = askExportFile(name, "csv");
        if (file == null) return;
        Object[] charsets = Charset.availableCharsets().values().toArray();
        Charset charset = (Charset) JOptionPane.showInputDialog(parent,
                "Choose Charset", "Export to csv files", JOptionPane.QUESTION_MESSAGE, null, charsets, StandardCharsets.ISO_8859_1);
        if (charset == null) return;

        try {
            AttributeUtils.exportAsCsvFile(file, charset, environment.getRegionConfig().getAttributeDefs(), attributes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Irregular grids are written as ISO-8859-1 shape files into an empty directory, with
     * locations taken at the current system time.
     */
    private void exportIrregularGridsToEsriShapeFilesConfigActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        Grids.exportToShapeFiles(environment.getRegionConfig().getLocations(), dir, StandardCharsets.ISO_8859_1, environment.getSystemTime());
    }

    /**
     * Exports available rating curves to RatingCurves.xml in PI 1.12, GMT, with NaN as missing
     * value. The lookup table export below follows the same path with PI 1.23 and
     * LookupTables.xml.
     */
    private void exportRatingCurvesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            // Seasonal rating curves are not filled in before the headers are created.
            timeSeriesView.setFillSeasonalRatingCurves(false);
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = timeSeriesView.createAvailableRatingCurveHeaders();
            RegionConfig regionConfig = environment.getRegionConfig();
            UnitConversions configUnitConversions = regionConfig.getParameters().getConfigUnitConversions();
            // Ids are mapped one to one from the region's locations, parameters and qualifiers.
            OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false);
            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(timeSeriesView, fewsTimeSeriesHeaders, TimeZoneUtils.GMT, null, configUnitConversions, idMap, Float.NaN, "NaN", false, true, Collections.emptyMap(), FlagSourceColumn.NONE, false);
            FileUtils.write(new File(dir, "RatingCurves.xml"), timeSeriesExportContent, new PiRatingCurveSerializer(PiVersion.VERSION_1_12));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exports available lookup tables the same way as rating curves, without the seasonal setting.
     */
    private void exportLookUpTablesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = timeSeriesView.createAvailableLookupTableHeaders();
            RegionConfig regionConfig = environment.getRegionConfig();
            UnitConversions configUnitConversions = regionConfig.getParameters().getConfigUnitConversions();
            OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false);
            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(timeSeriesView, fewsTimeSeriesHeaders, TimeZoneUtils.GMT, null, configUnitConversions, idMap, Float.NaN, "NaN", false, true, Collections.emptyMap(), FlagSourceColumn.NONE, false);
            FileUtils.write(new File(dir, "LookupTables.xml"), timeSeriesExportContent, new PiTableSerializer(PiVersion.VERSION_1_23));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The clear flag is set before the restart so the reset takes effect on the next start.
     */
    private void resetUserSettingsActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        UserSettings.setClearUserSettingsOnRestart(true);
        environment.exit(RestartChoice.RESTART);
    }

    private void exportUserSettingsActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askExportFile("user_settings", "ini");
        if (file == null) return;
        UserSettings.save(file);
    }

    /**
     * Imports a settings ini by uploading it to the database for the current user and restarting.
     * A file that fails to load is rejected before anything changes.
     */
    private void importUserSettingsActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File exportFile = askImportFile("Choose user settings ini file", "ini");
        if (exportFile == null) return;
        IniFile iniFile = new IniFile(exportFile);
        if (iniFile.isErrorOnLoad()) {
            JOptionPane.showMessageDialog(parent, "Not a valid ini file");
            return;
        }
        UsersTable usersTable = new UsersTable(environment.getDataSource());
        UserSettingsTable userSettingsTable = new UserSettingsTable(environment.getDataSource());
        try {
            // The user row is added if absent; a database failure is logged and the import stops
            // without restarting.
            User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
            //noinspection ConstantConditions
            iniFile.setString("General", "user", user.getUserName());
            // The ini's General/user entry has just been set to this user's name and the chosen
            // file is saved with it before upload.
            iniFile.saveFile();
            //noinspection ConstantConditions
            userSettingsTable.uploadUserSettingsWhenChanged(user, exportFile);
        } catch (Exception exception) {
            log.error("Unable to store new user settings in the database. %s", exception);
            return;
        }

        // Saving user settings is disabled before the restart; the restart also clears any water
        // coach time.
        UserSettings.setSaveAllowed(false);
        restartActionListener(event);
    }

    /**
     * Mirrors blob data into the external database on its own thread; failures are rethrown
     * unchecked there.
     */
    private void unBlobExternalTimeSeriesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        // This confirm dialog has Yes, No and Cancel; only Yes, which equals OK_OPTION, continues.
        if(JOptionPane.showConfirmDialog(parent,"All existing time series in the external database will be deleted!. Continue?")!= JOptionPane.OK_OPTION) return;
        ((Thread) ThreadUtils.newThread(this::unBlobExternalTimeSeriesRunnable, "_un-blobExternalTimeSeries")).start();
    }

    private void unBlobExternalTimeSeriesRunnable(){
        try {
            ExternalTablesToAndFromBlobsUtils.unblob(environment.getDataStore(), environment.getRegionConfig(), environment.getSession());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same confirmation idiom for the opposite direction, from the external database into blobs.
     */
    private void blobExternalTimeSeriesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if(JOptionPane.showConfirmDialog(parent,"All existing observations in the FEWS database will be deleted!. Continue?")!= JOptionPane.OK_OPTION) return;
        ((Thread) ThreadUtils.newThread(this::blobExternalTimeSeriesRunnable, "_blobExternalTimeSeries")).start();
    }

    /**
     * Manual edits are blobbed before the regular blob pass.
     */
    private void blobExternalTimeSeriesRunnable(){
        try {
            ExternalTablesToAndFromBlobsUtils.blobManualEdits(environment.getDataStore(), environment.getSession(), TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE);
            ExternalTablesToAndFromBlobsUtils.blob(environment.getDataStore(), environment.getSession(), TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void updateConfigInExternalDatabase(ActionEvent event) {
        ((Thread) ThreadUtils.newThread(this::updateConfigInExternalDatabaseRunnable, "_updateConfigInExternalDatabase")).start();
    }

    /**
     * Pushes the region config, a fresh time series view and the time series groups to the
     * external tables.
     */
    private void updateConfigInExternalDatabaseRunnable(){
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
     * Logs the encoded partition sequence of each visible workflow, computed from the region
     * config and default config files without extra properties.
     */
    private void logEncodedPartitionSequencesVisibleWorkflows(ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        ActiveConfigFiles defaultConfigFiles = environment.getDataStore().getConfig().getDefaultConfigFiles();
        regionConfig.getWorkflowDescriptors().forEachWhere(WorkflowDescriptor::isVisible, workflowDescriptor -> log.info(workflowDescriptor.getId() + " encodedPartitionSequence:" + WorkflowFactory.getEncodedPartitionSequence(regionConfig, defaultConfigFiles, workflowDescriptor.getId(), Properties.NONE)));
    }

    private void cascadeDeleteConfigInExternalDatabase(ActionEvent event) {
        ((Thread) ThreadUtils.newThread(this::cascadeDeleteConfigInExternalDatabaseRunnable, "_CascadeDeleteConfigInExternalDatabase")).start();
    }

    /**
     * Finds orphan time series in the external tables whose locations, parameters or module
     * instances are gone from the config, then asks for confirmation per category. An empty
     * category is skipped, any cancelled warning aborts before deletion, and the cascade delete
     * runs only after all three pass.
     */
    private void cascadeDeleteConfigInExternalDatabaseRunnable(){
        try {
            ExternalTables externalTables = environment.getDataStore().getExternalTables();
            RegionConfig regionConfig = environment.getRegionConfig();
            HashSet<String> locations = new HashSet<>();
            HashSet<String> parameters = new HashSet<>();
            HashSet<String> moduleInstances = new HashSet<>();
            // Fills the three sets with the missing ids and returns the orphan count, which each
            // warning shows.
            int orphan = externalTables.findOrphanTimeSeries(regionConfig, locations, parameters, moduleInstances);
            if(!showWarningTimeSeriesDeletion(locations, "locations", orphan)) return;
            if(!showWarningTimeSeriesDeletion(parameters, "parameters", orphan)) return;
            if(!showWarningTimeSeriesDeletion(moduleInstances, "moduleInstances", orphan)) return;
            // Deletion works from the region config, not from the sets shown to the user.
            externalTables.cascadeDeleteOrphans(regionConfig);
        } catch (Exception e) {
           throw new RuntimeException(e);
        }
    }

    /**
     * An unknown workflow id yields false; otherwise the workflow's run permission decides, with a
     * debug message when it is missing.
     */
    private boolean userHasRunWorkflowPermission(String workflowId) {
        boolean hasRunPermission = false;
        WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor != null) {
            String runPermission = workflowDescriptor.getRunPermission();
            hasRunPermission = Permissions.getInstance().hasPermission(runPermission);
            if (!(hasRunPermission) && log.isDebugEnabled()) {
                log.debug("User does not have permission " + runPermission + " for workflowId " + workflowId);
            }
        }

        return hasRunPermission;
    }

    /**
     * Returns true without asking when the set is empty; otherwise OK continues and anything else
     * aborts.
     */
    private boolean showWarningTimeSeriesDeletion(HashSet<String> set, String name, int count){
        if(set.isEmpty()) return true;
        String[] values = Clasz.strings.newArrayFrom(set);
        // At most 20 names are listed: 35 deleted locations show 20 of them, in set order, while
        // the text still states 35.
        String s = TextUtils.join(Clasz.strings.copyOfArrayRange(values, 0, Math.min(20, set.size())), '\n');
        String title = "CONTINUE WILL DESTROY ATTACHED TIME SERIES";
        String text = "ARE YOU SURE?\n" + count + " time series attached to " + set.size() + " deleted " + name + "\n" + s;
        return JOptionPane.showConfirmDialog(parent, text, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * Calls getVJDBCPort with true; the returned port is not used here.
     */
    private void startVJdbcServerActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        environment.getVJDBCPort(true);
    }

    /**
     * Runs the statistics on the event thread, so the UI waits until they return.
     */
    private void showTimeSeriesStatistics(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        new TimeSeriesStatistics(environment.getDataStore(), environment.getRegionConfig()).run();
    }

    /**
     * Parses a grib file with the netcdf grid parser as coverage data with unknown datum, builds
     * grids XML from the parsed arrays, and both copies and shows it.
     */
    private void copyGribGeometryToClipboard(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File file = askImportFile("Choose grib file");
        if(file == null) return;
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        handler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
        handler.setDefaultGeoDatum(GeoDatum.UNKNOWN);
        try {
            // Parse failures are rethrown unchecked.
            FileUtils.parse(file, new NetcdfGridDatasetTimeSeriesParser(), handler);
            String gridXml = Grids.getGridsXmlFromTimeSeries(handler.getTimeSeriesArrays());
            ClipboardUtils.setText(gridXml);
            JOptionPane.showMessageDialog(parent, gridXml, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes cell centers to a csv with the same base name, e.g. model.nc gives model.csv, and
     * copies the geometry XML. Only IOException is caught here.
     */
    private void convertNetcdfCurvilinearGridCellCentersToCsvFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a netcdf file", "nc");
        if(fileToOpen == null) return;
        File csvFile = FileUtils.getFileWithOtherExtension(fileToOpen, "csv");
        try {
            Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(fileToOpen);
            GeometryUtils.writeCellCentersToCsvFile(geometry, csvFile);
            String xml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(xml);
            JOptionPane.showMessageDialog(parent, "File written to " + csvFile + "\nxml is copied to clipboard\n" + xml, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Output sits beside the input with a -nodes suffix: model.nc gives model-nodes.csv.
     */
    private void convertNetcdfUnstructuredGridNodesToCsvFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a netcdf file", "nc");
        if(fileToOpen == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(fileToOpen.getPath()) + "-nodes.csv");
        try {
            Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(fileToOpen);
            Grids.exportToCsvFile(csvFile, geometry);
            String xml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(xml);
            JOptionPane.showMessageDialog(parent, "File written to " + csvFile + "\nxml is copied to clipboard\n" + xml, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Contours use GeoDatum.UNKNOWN and go to name-contours.shp in ISO-8859-1.
     */
    private void convertNetcdfUnstructuredGridCellContoursToShapeFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a netcdf file", "nc");
        if(fileToOpen == null) return;
        File shpFile = new File(FileUtils.getPathWithoutExt(fileToOpen.getPath()) + "-contours.shp");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(fileToOpen, GeoDatum.UNKNOWN);
            // A null geometry ends silently, with nothing written or shown.
            if(geometry == null) return;
            Grids.exportToShapeFile(shpFile, geometry, StandardCharsets.ISO_8859_1);
            String xml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(xml);
            JOptionPane.showMessageDialog(parent, "File written to " + shpFile + "\nxml is copied to clipboard\n" + xml, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Flow link points are read in WGS 1984 and written to name-flow-links.csv.
     */
    private void convertNetcdfUnstructuredGridFlowLinksToCsvFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a netcdf file", "nc");
        if(fileToOpen == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(fileToOpen.getPath()) + "-flow-links.csv");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(fileToOpen, GeoDatum.WGS_1984);
            Grids.exportToCsvFile(csvFile, geometry);
            String xml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(xml);
            JOptionPane.showMessageDialog(parent, "File written to " + csvFile + "\nxml is copied to clipboard\n" + xml, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the unstructured contour conversion but in the Rijksdriehoekstelsel datum.
     */
    private void convertNetcdfQuadTreeGridCellContoursToShapeFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a netcdf file", "nc");
        if(fileToOpen == null) return;
        File shpFile = new File(FileUtils.getPathWithoutExt(fileToOpen.getPath()) + "-contours.shp");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(fileToOpen, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            if(geometry == null) return;
            Grids.exportToShapeFile(shpFile, geometry, StandardCharsets.ISO_8859_1);
            String xml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(xml);
            JOptionPane.showMessageDialog(parent, "File written to " + shpFile + "\nxml is copied to clipboard\n" + xml, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Quadtree flow links use the Rijksdriehoekstelsel datum and the same -flow-links.csv naming.
     */
    private void convertNetcdfQuadTreeGridFlowLinksToCsvFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a netcdf file", "nc");
        if(fileToOpen == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(fileToOpen.getPath()) + "-flow-links.csv");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(fileToOpen, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            Grids.exportToCsvFile(csvFile, geometry);
            String xml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(xml);
            JOptionPane.showMessageDialog(parent, "File written to " + csvFile + "\nxml is copied to clipboard\n" + xml, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies only the three listed station variables into name-stations.csv.
     */
    private void convert3DiStationsToCsvFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File fileToOpen = askImportFile("Choose a 3Di netcdf his file", "nc");
        if (fileToOpen == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(fileToOpen.getPath()) + "-stations.csv");
        try {
            NetcdfToCsvUtils.exportToCsv(fileToOpen, csvFile, new String[]{"station_name", "station_x_coordinate", "station_y_coordinate"});
            JOptionPane.showMessageDialog(parent, "File written to " + csvFile, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The method reference is bound here, so getConfig runs on the event thread and packDbfFiles
     * on the new thread.
     */
    private void packDbfFiles(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        ((Thread) ThreadUtils.newThread(environment.getDataStore().getConfig()::packDbfFiles, "_Pack dbf files")).start();
    }

    /**
     * The csv export writes into an empty directory on its own thread.
     */
    private void exportDbfAsCsvActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dir = askExportDir();
        if(dir == null) return;
        ((Thread) ThreadUtils.newThread(() -> environment.getDataStore().getConfig().exportDbfAsCsv(dir), "_Export dbf as csv")).start();
    }

    /**
     * Collects all settings on the event thread, then converts on a worker. Cancelling any prompt
     * ends the action without converting.
     */
    private void convertAsciiGridFilesToCoverageTileArchive(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(currentConvertDir);
        fc.setDialogTitle("Select one or more ascii grid files");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.setAcceptAllFileFilterUsed(false);
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        // The browsed folder is remembered for the next conversion.
        currentConvertDir = fc.getCurrentDirectory();
        File[] filesToOpen = fc.getSelectedFiles();
        if (filesToOpen.length == 0) return;
        // The geo datum comes from a .prj next to the first selected file when one exists; a read
        // failure is logged and ends the action.
        File prjFile = FileUtils.getFileWithOtherExtension(filesToOpen[0], "prj");
        GeoDatum geoDatum;
        if (prjFile.exists()) {
            try {
                geoDatum = WktGeoToolsGeoDatums.get(FileUtils.readText(prjFile), null);
            } catch (IOException e) {
                log.error(e.getMessage());
                return;
            }
        } else {
            // Without a .prj, the user picks from datum names joined with EPSG codes, sorted
            // alphabetically.
            String[] geodatumNames = Clasz.strings.join(Clasz.strings.newArrayFromMapped(GeoDatum.getAll(), GeoDatum::getName), EpsgGeoToolsGeoDatums.getAllEpsgCodes());
            Arrays.sort(geodatumNames);
            String geoDatumName = (String) JOptionPane.showInputDialog(parent, "Select geo datum", "Select", JOptionPane.QUESTION_MESSAGE, null, geodatumNames, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            if (geoDatumName == null) return;
            geoDatum = GeoDatum.get(geoDatumName);
        }
        // askPositiveNumber returns NaN on cancel, and NaN survives the float cast, so the check
        // still works.
        float scaleFactor = (float) askPositiveNumber("Specify 0.01 to convert from cm to m", "Scale factor", 1.0);
        if(Float.isNaN(scaleFactor)) return;
        float valueResolution = (float) askPositiveNumber("Specify 0.02 to use an accuracy of 2 cm for the elevation", "Value resolution", 0.01);
        // Checking a float with Double.isNaN widens it first, which keeps NaN.
        if (Double.isNaN(valueResolution)) return;
        File exportFile = askExportFile(FileUtils.getNameWithoutExt(filesToOpen[0]), "cta");
        if (exportFile == null) return;
        // MB to bytes
        double maxFileSize = askPositiveNumber("Maximum size per output file (MB)", "Split output cta files", 2000) * 1024 * 1024;
        // The product stays NaN when cancelled, so checking after scaling works; the default 2000
        // MB becomes 2000 * 1024 * 1024 = 2097152000 bytes.
        if(Double.isNaN(maxFileSize)) return;
        ((Thread) ThreadUtils.newThread(() -> convertAsciiGridFilesToCoverageTileArchiveRunnable(valueResolution, geoDatum, scaleFactor, filesToOpen, exportFile, (long) maxFileSize), "_Convert asc to cta")).start();
    }

    /**
     * Sets the value resolution, tiles all files and writes output files split at maxFileSize
     * bytes.
     */
    private static void convertAsciiGridFilesToCoverageTileArchiveRunnable(float valueResolution, GeoDatum geoDatum, float scaleFactor, File[] filesToOpen, File exportFile, long maxFileSize) {
        try {
            CoverageTiler coverageTiler = new CoverageTiler();
            try {
                coverageTiler.setValueResolution(valueResolution);
                coverageTiler.createTiles(geoDatum, scaleFactor, filesToOpen);
                coverageTiler.writeToFiles(exportFile, maxFileSize);
            } finally {
                // The tiler is closed even when tiling or writing fails; errors are logged.
                coverageTiler.close();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Converts an sll file to shp, shx and, when absent, dbf files with the same base name, then
     * warns that the result is in lat/long and loses detail.
     */
    private void convertSllToShp(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File sllFile = askImportFile("Select a sll file", "sll");
        if(sllFile == null) return;
        try {
            GeoMultiPoints multiPoints;
            boolean osgb1936;
            ShapeFileType type;
            try (ShapeFileReader reader = new ShapeFileReader(sllFile, GeoDatum.WGS_1984, true)) {
                String additionalHeader = new String(reader.getAdditionalHeaderBytes());
                // The file is first read as WGS 1984 only to inspect its header text; this exact
                // string selects the OSGB 1936 handling below.
                osgb1936 = additionalHeader.equals("Ordnance Survey Great Britain 1936");
                multiPoints = reader.readAll();
                type = reader.getType();
            }
            if(osgb1936) {
                // Such files are read again with the CorruptOsgb1936SllPoint datum and converted
                // to WGS 1984.
                try (ShapeFileReader reader = new ShapeFileReader(sllFile, CorruptOsgb1936SllPoint.GEO_DATUM, true)) {
                    multiPoints = reader.readAll().convert(GeoDatum.WGS_1984);
                }
            }

            File shpFile = FileUtils.getFileWithOtherExtension(sllFile, "shp");
            File shxFile = FileUtils.getFileWithOtherExtension(sllFile, "shx");
            // An existing shp file stops the conversion before anything is written.
            if (shpFile.exists()) {
                JOptionPane.showMessageDialog(parent, "Shape file already exists", "INFO", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // First pass writes the .shp file.
            try (ShapeFileWriter writer = new ShapeFileWriter(shpFile, type, false, false, Clasz.bytes.emptyArray())) {
                writer.write(multiPoints);
            }
            // Second pass writes the same points to the .shx file with the writer's first boolean
            // set to true.
            try (ShapeFileWriter writer = new ShapeFileWriter(shxFile, type, true, false, Clasz.bytes.emptyArray())) {
                writer.write(multiPoints);
            }

            File dbfFile = FileUtils.getFileWithOtherExtension(sllFile, "dbf");
            // An existing dbf is kept; otherwise one is written with an INDEX numeric column of
            // width 10 and no decimals and one row per point set.
            if (!dbfFile.exists()) {
                try (DBaseFileWriter writer = new DBaseFileWriter(dbfFile, StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT)) {
                    writer.setRows(multiPoints.size());
                    DBaseColumn indexColumn = writer.addNumericColumn("INDEX", 10, 0);
                    writer.writeHeader();
                    for (int i = 0, n = multiPoints.size(); i < n; i++) {
                        writer.setInteger(indexColumn, i, Integer.MIN_VALUE);
                        writer.writeRow();
                    }
                    writer.writeEndOfFileMark();
                }
            }

            // Shown after every successful conversion.
            JOptionPane.showMessageDialog(parent,
                    "The created shp file not equals the original shp file\nThe generated shp is converted to lat/long and details < 5 meter are lost",
                    "WARNING", JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            log.error(e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the csv next to the input, e.g. roads.dbz gives roads.csv; IO errors are logged and
     * shown.
     */
    private void convertDbfDbzToCsv(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File dbfDbzFile = askImportFile("Select a dbf/dbz file", "dbf", "dbz");
        if(dbfDbzFile == null) return;
        try {
            DBaseUtils.convertDBaseToCsv(dbfDbzFile, FileUtils.getFileWithOtherExtension(dbfDbzFile, "csv"));
        } catch (IOException e) {
            log.error(e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Replaces any existing .derby database with the same base name and runs the sql script in it.
     */
    private void convertSqlToEmptyDerbyDatabase(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File sqlFile = askImportFile("Select a sql file", "sql");
        if(sqlFile == null) return;
        try {
            File file = FileUtils.getFileWithOtherExtension(sqlFile, "derby");
            // An existing database of that name is deleted first, so the result holds only what
            // the script creates.
            FileUtils.deleteIfExists(file);
            // Event-thread connections are allowed because this runs on the event thread.
            try (DerbyExtendedDataSource dataSource = new DerbyExtendedDataSource.Builder().setDir(file).setCreateIfNotExist(true).setAllowEventDispatchThreadConnection(true).setConnectionCount(2).create()) {
                SqlScript script = new SqlScript(sqlFile);
                dataSource.execute(c-> script.execute(c, new HashSet<>()));
            }
            JOptionPane.showMessageDialog(parent, "Database created\n" + file, "INFO", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            log.error(e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds a certificate to a truststore and writes the store back. Errors, including an expired
     * certificate, are logged.
     */
    private void convertCertificateToKeystoreFile(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        File sllCertFile = askImportFile("Select a sll certificate file", "cer", "cert");
        if(sllCertFile == null) return;
        try {
            File trustStoreFile = FewsInstance.getRootConfigFile(".truststore");
            KeyStore selectedStore;
            // Without a root truststore, a new client.truststore in the region directory is
            // started from an empty keystore of the default type.
            if(trustStoreFile == null) {
                trustStoreFile = new File(FewsInstance.getRegionDir(), "client.truststore");
                selectedStore = KeyStore.getInstance(KeyStore.getDefaultType());
                selectedStore.load(null, null);
            } else
                selectedStore = KeyStore.getInstance(trustStoreFile, "<truststore-password>".toCharArray());

            // The certificate is stored under its file name as alias, replacing any entry with
            // that alias.
            selectedStore.setCertificateEntry(sllCertFile.getName(), loadCertificate(sllCertFile));
            try (OutputStream out = FileUtils.newOutputStream(trustStoreFile)) {
                selectedStore.store(out, "<truststore-password>".toCharArray());
            }

            log.info("%s added to %s", sllCertFile.getName(), trustStoreFile);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Parses the file as an X.509 certificate; checkValidity throws when the current time falls
     * outside its validity period, so expired or not yet valid certificates are rejected.
     */
    private static X509Certificate loadCertificate(File certFile) throws CertificateException, IOException {
        CertificateFactory factory = CertificateFactory.getInstance("X509");
        try (FileInputStream inputStream = new FileInputStream(certFile)) {
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(inputStream);
            // verify the certificate is currently valid
            certificate.checkValidity();
            return certificate;
        }
    }

    /**
     * Prompts until a positive number is entered or the dialog is cancelled, which returns NaN.
     * The default is shown with up to 10 decimals and the locale's decimal separator.
     */
    private double askPositiveNumber(String message, String title, double defaultValue) {
        while (true) {
            String s = (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null,
                    TextUtils.format(defaultValue, TextUtils.getDecimalSeparator(), 0, 10, new char[20]));
            if (s == null) return Double.NaN;
            // Unparsable text gives -1, and zero also fails the test, so both reopen the prompt.
            double value = TextUtils.tryParseDouble(s, TextUtils.getDecimalSeparator(), -1);
            if (value > 0) {
                return value;
            }
        }
    }

    /**
     * Without a local dispatcher there is nothing to terminate.
     */
    private void terminateLocalTaskRunsActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
        if(localTaskDispatcher == null) return;
        localTaskDispatcher.terminateRunningAndPending();
    }

    /**
     * The dialog starts at the current system time and steps by minutes.
     */
    private void setWaterCoachWallClockTimeActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        DateTimeSelectDialog dateTimeSelectDialog = new DateTimeSelectDialog(parent, SimpleEquidistantTimeStep.MINUTE, environment.getDateFormat(), environment.getDateFormat().getTimeZone());
        // Applying switches water coach mode on and sets both the water coach virtual time and the
        // system time to the chosen instant.
        dateTimeSelectDialog.setApplyListener(e -> {
            environment.setWaterCoachMode(true);
            VirtualTime.setWaterCoachTime(dateTimeSelectDialog.getTime());
            environment.setSystemTime(dateTimeSelectDialog.getTime());
        });
        dateTimeSelectDialog.setTime(environment.getSystemTime());
        dateTimeSelectDialog.setTitle("Water coach wall clock time");
        dateTimeSelectDialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        dateTimeSelectDialog.setVisible(true);

    }
    /**
     * At most one attribute panel: nothing happens while one runs, and a new one is wired to the
     * current selection after launch.
     */
    private void selectByAttributesActionListener(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        if (FewsInstance.getLauncher().getRunningPlugin(AttributePanel.class) != null) return;
        AttributePanel attributePanel = new AttributePanel();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(attributePanel, null, "Attributes", attributePanel.getIcon(), true);
        attributePanel.setFewsExplorerSelection(environment.getSelection());
    }

    /**
     * Converts every .fi file below the chosen directory to .xml, then every .bin file with a
     * matching .xml to .bin.xml. The FI pass runs first so the xml files the BIN pass looks for
     * already exist.
     */
    private void convertFiAndBinToXml(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(currentConvertDir);
        fc.setDialogTitle("Choose directory with FI and BIN files");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        currentConvertDir = fc.getCurrentDirectory();
        File dir = fc.getSelectedFile();
        // The search covers the whole directory tree, not only the chosen folder.
        File[] fiFiles = FileUtils.searchDirectoryStructure(dir, FileUtils.getExtFilter("fi"));
        for (File fiFile : fiFiles) {
            File xmlFile = FileUtils.getFileWithOtherExtension(fiFile, "xml");
            convertFiToXml(fiFile, xmlFile);
        }
        // A .bin without a same-named .xml is skipped.
        File[] binFiles = FileUtils.searchDirectoryStructure(dir, FileUtils.getExtFilter("bin"));
        for (File binFile : binFiles)
            if (FileUtils.getFileWithOtherExtension(binFile, "xml").exists())
                convertBinToXml(binFile);
    }

    /**
     * Decodes a FastInfoset file with an identity transformer into XML indented by 4 spaces.
     * Errors are logged and the caller moves on to the next file.
     */
    private static void convertFiToXml(File fiFile, File xmlFile) {
        log.info("Convert " + fiFile);
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // External DTD and stylesheet access is disabled.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer transformer = transformerFactory.newTransformer();
            // The output stream belongs to a Transaction that is committed only after the
            // transform succeeded.
            try (Transaction t = new Transaction();
                final InputStream in = FileUtils.newBufferedInputStream(fiFile);
                final OutputStream out = FileUtils.newBufferedOutputStream(xmlFile, t)) {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                transformer.transform(new FastInfosetSource(in), new StreamResult(out));
                t.commit();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Reads the time series through the PI parser from the same-named xml and writes them to
     * name.bin.xml in PI 1.14, using the parser's time zone.
     */
    private static void convertBinToXml(File binFile) {
        log.info("Convert " + binFile);
        File xmlFile = FileUtils.getFileWithOtherExtension(binFile, "xml");
        File binXmlFile = FileUtils.getFileWithOtherExtension(binFile, "bin.xml");
        try {
            PiTimeSeriesParser parser = new PiTimeSeriesParser();
            TimeSeriesUtils.read(xmlFile, parser).write(binXmlFile, new PiTimeSeriesSerializer(PiVersion.VERSION_1_14), parser.getTimeZone());
        } catch (Exception e) {
            log.error(e);
        }
    }


    /**
     * Loops until the user picks an empty directory, creating it when absent with mkdir, which
     * makes only the last level. A creation failure, a non-directory or a non-empty directory
     * shows a message and reopens the chooser; cancel returns null.
     */
    private File askExportDir() {
        JFileChooser fc = new FastFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setCurrentDirectory(FewsInstance.getRegionDir());
        fc.setDialogTitle("Choose an export dir");
        fc.setAcceptAllFileFilterUsed(false);
        while (fc.showSaveDialog(parent) !=JFileChooser.CANCEL_OPTION) {
            File dir = fc.getSelectedFile();
            if (dir == null) return null;
            if (!dir.exists() && !dir.mkdir()) {
                JOptionPane.showMessageDialog(parent, "Can not create dir " + dir);
                continue;
            }
            if (!dir.isDirectory()) {
                JOptionPane.showMessageDialog(parent, "Selected file is not a directory " + dir);
                continue;
            }
            File[] files = dir.listFiles();
            assert files != null;
            // Only an empty directory is returned, so exports never mix with existing files.
            if (files.length == 0) {
                return dir;
            }
            JOptionPane.showMessageDialog(parent, "Selected dir is not empty " + dir);
        }
        return null;
    }

    private File askExportFile(String ext) {
        return askExportFile(null, ext);
    }

    private File askExportFile(String name, String ext) {
        return getFileToSave(parent, "Choose an export file", name, ext);
    }

    /**
     * Returns a file that does not exist yet, forcing the extension: entering report for ext csv
     * gives report.csv. Directories and existing files reopen the chooser, so nothing is
     * overwritten; cancel returns null.
     */
    private static File getFileToSave(Component parent, String title, String name, String ext) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(FewsInstance.getRegionDir());
        fc.setDialogTitle(title);
        fc.setFileFilter(new SimpleFileFilter(ext));
        // With a name, the chooser starts at name.ext in the region directory.
        if (name != null)
            fc.setSelectedFile(new File(FewsInstance.getRegionDir(), name + "." + ext));
        while (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if (file == null) return null;
            if (file.isDirectory()) {
                JOptionPane.showMessageDialog(parent, "Selected file is a directory " + file);
                continue;
            }
            // The extension is forced after the directory check, so the existence test applies to
            // the final name.
            file = FileUtils.getFileWithOtherExtension(file, ext);
            if (file.exists()) {
                JOptionPane.showMessageDialog(parent, "File already exists " + file);
                continue;
            }
            return file;
        }
        return null;
    }

    /**
     * Like getFileToSave but for replicas, which may be files or directories and may already
     * exist. The initial filter is the one whose first extension equals ext; a selection accepted
     * by none of the filters reopens the chooser.
     */
    private static File getFileOrDirectoryToSave(Component parent, String title, String name, String ext, SimpleFileFilter[] simpleFileFilters) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(FewsInstance.getRegionDir());
        fc.setDialogTitle(title);
        fc.setFileFilter(simpleFileFilters[0]);
        for (SimpleFileFilter fileFilter : simpleFileFilters) {
            fc.addChoosableFileFilter(fileFilter);
            if(fileFilter.getExtension(0).equals(ext))
                fc.setFileFilter(fileFilter);
        }
        // When the filter changes, the old extension is stripped and the new one appended, with a
        // number added if taken: local.derby switched to Firebird becomes local.fdb, or local0.fdb
        // if that exists.
        fc.addPropertyChangeListener(event -> {
            if(!"fileFilterChanged".equals(event.getPropertyName())) return;
            JFileChooser chooser = (JFileChooser) event.getSource();
            SimpleFileFilter oldFilter = (SimpleFileFilter) event.getOldValue();
            SimpleFileFilter newFilter = (SimpleFileFilter) event.getNewValue();
            File selectedFile = fc.getSelectedFile();
            if(selectedFile == null) {
                // Without a selected file, the typed name is read from the basic UI; other
                // look-and-feels leave the name as it is.
                if(!(fc.getUI() instanceof BasicFileChooserUI)) return;
                BasicFileChooserUI fileChooserUI = (BasicFileChooserUI) fc.getUI();
                selectedFile = new File(fc.getCurrentDirectory(), fileChooserUI.getFileName());
            }
            File newFile = selectedFile;
            // Only the old filter's own extension is stripped; another extension stays and the new
            // one is appended after it.
            if (oldFilter != null && oldFilter.getExtension(0).equals(FileUtils.getFileExt(newFile)))
                newFile = new File(FileUtils.getPathWithoutExt(newFile.getPath()));
            if (newFilter != null) {
                String path = newFile.getPath();
                String ext1 = "." + newFilter.getExtension(0);
                newFile = new File(path + ext1);
                int index = 0;
                while (newFile.exists()) {
                    newFile = new File(path + index++ + ext1);
                }
            }
            // Set only when the name actually changed.
            if (!newFile.equals(selectedFile)) {
                chooser.setSelectedFile(newFile);
            }
        });
        if (name != null)
            fc.setSelectedFile(new File(FewsInstance.getRegionDir(), name + "." + ext));
        // Approval with a file no filter accepts shows the chooser again.
        while (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if (file == null) return null;
            if (ObjectArrayUtils.anyMatch(simpleFileFilters, f -> f.accept(file)))
                return file;
        }
        return null;
    }

    /**
     * Returns the chosen file, or null on cancel or no selection.
     */
    private File askImportFile(String title, String... extensions) {
        JFileChooser fc = new FastFileChooser();
        fc.setCurrentDirectory(FewsInstance.getRegionDir());
        fc.setDialogTitle(title);
        fc.setAcceptAllFileFilterUsed(false);
        // The given extensions form the default filter, with an extra all-files choice.
        if (extensions != null && extensions.length > 0) {
            fc.setFileFilter(new SimpleFileFilter(extensions, null));
            fc.addChoosableFileFilter(new SimpleFileFilter(new String[]{"*"}, "All files (*.*)"));
        }

        if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if (file != null) return file;
        }
        return null;
    }

    /**
     * Stops all three background threads, tears the popup down only when called on the event
     * thread, and removes the key dispatcher on any thread.
     */
    @Override
    public void dispose() {
        ThreadUtils.stop( currentTaskThread, replicateThread, searchForDuplicateGlobalRowIdsThread);
        // Swing components are touched only on the event thread.
        if (ThreadUtils.isEventDispatchThread()) {
            popupMenu.unregisterAsDebugMenu();
            popupMenu.removeAll();
            popupMenu.setInvoker(null);
        }
        if (keyEventDispatcher != null)
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
        if (workflowNavigator != null) {
            workflowNavigator.dispose();
        }
    }

    /**
     * Joins the visible parts with semicolons. A name equal to the id is dropped when ids show,
     * and a description equal to the name is dropped when names show: with all three on, id H1,
     * name H1 and description Station give H1;Station.
     */
    public String getIdNameDescription(String id, String name, String description) {
        // With every flag off the bare name is returned unchanged.
        if (!idsVisible && !namesVisible && !descriptionsVisible) return name;
        ArrayList<String> values = new ArrayList<>(3);
        if (idsVisible && id != null) values.add(id);
        final boolean nameIsId = idsVisible && namesVisible && name != null && name.equals(id);
        if (namesVisible&&!nameIsId) values.add(name);
        boolean descriptionIsName = descriptionsVisible & namesVisible && description != null && description.equals(name);
        if (descriptionsVisible && description != null && !descriptionIsName) values.add(description);
        return TextUtils.join(values.toArray(), ';');
    }

    /**
     * Repeats while the user answers Yes: each round takes the component under the mouse at that
     * moment, prints its first listener and shows the field names found. No, or no component under
     * the mouse, ends it.
     */
    private void showComponentUnderMouse(ActionEvent actionEvent) {
        Component component;
        do {
            component = findComponentUnderMouse();
            if (component == null) return;
            printListener(component);
        } while (JOptionPane.showConfirmDialog(parent, getHierarchy(component), "Press OK for next mouse click", JOptionPane.YES_NO_OPTION) == 0);
    }

    /**
     * Walks from the component up to the top, following a popup's invoker instead of its parent.
     * At each container it looks for fields holding any object already collected, so the result
     * names where each link of the chain is stored.
     */
    private static String getHierarchy(Component component) {
        ArrayList<String> fieldNames = new ArrayList<>();
        List<Object> hierarchy = new ArrayList<>();
        hierarchy.add(component);
        Container container = component.getParent();
        while (container != null) {
            findFields(container, hierarchy, fieldNames);
            hierarchy.add(container);
            // A popup's invoker continues the walk into the component that opened it.
            if (container instanceof JPopupMenu)
                container = (Container) ((JPopupMenu) container).getInvoker();
            else container = container.getParent();
        }
        return TextUtils.join(fieldNames, '\n');
    }

    /**
     * For each object in the hierarchy, records every non-static field of container that holds
     * exactly that object. Only classes whose names start with nl.ixvodex are inspected, along the
     * whole superclass chain. The first name found is also copied to the clipboard.
     */
    public static void findFields(Object container, List<Object> hierarchy, List<String> resultNames) {
        for (Object component : hierarchy) {
            Class<?> aClass = container.getClass();
            do {
                if (!aClass.getName().startsWith("nl.ixvodex"))
                    aClass = aClass.getSuperclass();
                else {
                    for (Field field : aClass.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            // setAccessible lets private fields be read; a refused access is
                            // ignored and the field skipped.
                            field.setAccessible(true);
                            try {
                                // Identity comparison, so only the very same object counts, not an
                                // equal one.
                                if (field.get(container) == component) {
                                    resultNames.add(field.getDeclaringClass().getName() + "." + field.getName());
                                    if (resultNames.size() == 1)
                                        ClipboardUtils.setText(field.getDeclaringClass().getName() + "." + field.getName());
                                }
                            } catch (IllegalAccessException ignore) {
                            }
                        }
                    }
                    aClass = aClass.getSuperclass();
                }
            } while (aClass != null);
        }
    }

    /**
     * Prints only the first action listener. For an ActionListenerDecorator it prints the stack
     * captured when the listener was made, limited to nl.ixvodex frames outside the swing
     * utilities.
     */
    public static void printListener(Object component) {
        // Only buttons expose action listeners here; other components print nothing.
        if (!(component instanceof AbstractButton)) return;
        ActionListener[] actionListeners = ((AbstractButton) component).getActionListeners();
        if (actionListeners.length == 0) return;
        ActionListener actionListener = actionListeners[0];
        // A plain listener is printed through its toString.
        if (!(actionListener instanceof ActionListenerDecorator)) {
            System.out.println("ACTION LISTENER");
            System.out.println(actionListener);
            return;
        }
        StackTraceElement[] stackTrace = ((ActionListenerDecorator) actionListener).getStackTrace();
        // A decorator without a captured stack prints nothing.
        if (stackTrace == null) return;
        System.out.println("ACTION LISTENER");
        System.out.println(TextUtils.join(filterStackTrace(stackTrace), "\n "));
    }

    /**
     * Keeps frames from the application's own packages except its swing utility package, in their
     * original order.
     */
    private static StackTraceElement[] filterStackTrace(StackTraceElement[] sourceStackTrace) {
        ArrayBuilder<StackTraceElement> builder = Clasz.stackTraceElements.newArrayBuilder();
        for (StackTraceElement stackTraceElement : sourceStackTrace) {
            if (stackTraceElement.getClassName().startsWith("nl.ixvodex") && !stackTraceElement.getClassName().startsWith("nl.ixvodex.util.swing"))
                builder.add(stackTraceElement);
        }
        return builder.build();
    }

    /**
     * Null when no window contains the pointer.
     */
    private static Component findComponentUnderMouse() {
        Window window = findWindow();
        if(window == null) return null;
        PointerInfo pointerInfo = MouseInfo.getPointerInfo();
        Point location = pointerInfo.getLocation();
        // The screen position is converted into the window's coordinates before asking for the
        // deepest component there.
        SwingUtilities.convertPointFromScreen(location, window);
        return SwingUtilities.getDeepestComponentAt(window, location.x, location.y);
    }

    /**
     * Returns the first window, in Window.getWindows order, containing the pointer; passing true
     * also counts the pointer over a child component.
     */
    private static Window findWindow() {
        Window[] windows = Window.getWindows();
        Window window = null;
        for (Window candidate : windows) {
            Point point = candidate.getMousePosition(true);
            if (point != null) {
                window = candidate;
                break;
            }
        }
        return window;
    }


    /**
     * Runs a new search on its own thread. Each table of FewsSqlUtils.ALL_TABLES is read into its
     * own set, and each id is then added to one combined set.
     */
    private void searchForDuplicateGlobalRowIds() {
        // A previous search is stopped first so two searches never fill the logs at once.
        ThreadUtils.stop(searchForDuplicateGlobalRowIdsThread);
        RowIdSet rowIds = new RowIdSet();
        // One slot per table; slots of tables not read yet stay null.
        RowIdSet[] sets = new RowIdSet[FewsSqlUtils.ALL_TABLES.size()];

        searchForDuplicateGlobalRowIdsThread = ThreadUtils.newThread(()-> {
                try {
                    for (int i = 0; i < sets.length; i++) {
                        String table = FewsSqlUtils.ALL_TABLES.get(i);
                        // The per-table helper already logs duplicates inside a single table.
                        sets[i] = searchForDuplicateGlobalRowIds(table);
                        sets[i].forEach(l -> {
                            try {
                                rowIds.extend(l);
                            } catch (DuplicateException e) {
                                // A duplicate in the combined set comes from a table read earlier
                                // or from this one; every other table read so far that holds the
                                // id is logged as a pair.
                                for (int j = 0; j < sets.length; j++) {
                                    if (sets[j] == null) continue;
                                    String otherTable = FewsSqlUtils.ALL_TABLES.get(j);
                                    // Reference comparison is enough because both names come from
                                    // the same list.
                                    if ((otherTable != table) && sets[j].contains(l))
                                        log.error(l + " exist in table " + table + " and " + otherTable);
                                }
                            }
                        });
                    }
                    log.info("Search for duplicate row ids finished");
                } catch (Exception e) {
                    log.error(e);
                }
        }, "_searchForDuplicateGlobalRowIdsThread");
        searchForDuplicateGlobalRowIdsThread.start();
    }

    /**
     * Streams globalRowId values of one table into a RowIdSet; an id seen twice is logged and the
     * scan continues.
     */
    private RowIdSet searchForDuplicateGlobalRowIds(final String table) throws Exception {
        ExtendedDataSource dataSource = environment.getDataSource();
        RowIdSet rowIds = new RowIdSet();
        // A table missing from the local database gives an empty set.
        if (!dataSource.getLocal().tableExists(table)) return rowIds;
        log.info("Start searching for duplicate global row ids for " + table);
        dataSource.getLocal().executeQuery("SELECT globalRowId FROM " + table, rs -> rs.forEach(() -> {
            long globalRowId = rs.getLong("globalRowId");
            try {
                rowIds.extend(globalRowId);
            } catch (DuplicateException e) {
                log.error("Duplicate global row id " + globalRowId + " in " + table + " table");
            }
        }));
        return rowIds;
    }

    /**
     * Runs the cleanup on the shared slot.
     */
    private void deleteChildlessTaskRunsAndChildlessSingleTasks(ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = ThreadUtils.newThread(() -> {
            try {
                deleteChildlessTaskRunsAndChildlessSingleTasks();
            } catch (Exception e) {
                log.error(e);
            } finally {
                // The slot is reset to DEAD_THREAD whatever the outcome, so the next job is not
                // refused.
                currentTaskThread = ThreadUtils.DEAD_THREAD;
            }
        }, "_deleteChildlessTaskRunsAndChildlessSingleTasks");
        currentTaskThread.start();
    }
    /**
     * Recomputes local availability flags before cleaning, then runs the cleaner without timeout.
     */
    private void deleteChildlessTaskRunsAndChildlessSingleTasks() throws Exception {
        DataStore dataStore = environment.getDataStore();
        // Waits until the initial refresh has loaded the descriptors.
        dataStore.getRuns().waitForInitialRefresh();
        dataStore.getRuns().getSystemActivityDescriptors().forEach(SystemActivityDescriptor::resetAvailableFlags);
        dataStore.getRuns().getTaskRunDescriptors().forEach(TaskRunDescriptor::resetAvailableFlags);
        dataStore.getRuns().getTaskDescriptors().forEach(TaskDescriptor::markTaskRunLocallyUnavailable);
        // Starts validation and compaction of the index files.
        environment.validateAndCompactIndices();
        // The first loop polls every 10 ms until compaction has started, the second every second
        // until it ends; starting is asynchronous, so checking only for running could fall through
        // before it begins.
        while (!dataStore.getRuns().isCompactIndexFilesRunning())
            ThreadUtils.sleep(10);
        while (dataStore.getRuns().isCompactIndexFilesRunning())
            ThreadUtils.sleep(1000);
        // Availability is marked again from non-deleted module run tables and reports, then from
        // module run descriptors by state.
        CollectionUtils.forEachWhere(dataStore.getRuns().getModuleRunTables(), table -> !table.isDeleted(), table -> table.getTaskRunDescriptor().markModuleRunTableLocallyAvailable());
        CollectionUtils.forEachWhere(dataStore.getRuns().getReports(), report -> !report.isDeleted(), report -> report.getTaskRunDescriptor().markReportLocallyAvailable());
        CollectionUtils.forEach(dataStore.getRuns().getModuleRunDescriptors(), descriptor -> {
            TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
            taskRunDescriptor.markModuleRunDescriptorAvailable();
            if (descriptor.isUncompletable()) taskRunDescriptor.markUncompletableModuleRunDescriptorAvailable();
            if (descriptor.isStarted()) taskRunDescriptor.markStartedModuleRunDescriptorAvailable();
            if (descriptor.isCompleted()) taskRunDescriptor.markCompletedModuleRunDescriptorAvailable();
            if (descriptor.isCompletedAutoApproved()) taskRunDescriptor.markCompletedAutoApprovedModuleRunDescriptorAvailable();
        });
        CollectionUtils.forEach(dataStore.getRuns().getWarmStates(), warmState -> warmState.getTaskRunDescriptor().markWarmStateLocallyAvailable());
        // Task runs mark their task as locally available, so tasks without any task run keep the
        // unavailable mark.
        CollectionUtils.forEach(dataStore.getRuns().getTaskRunDescriptors(), taskRunDescriptor -> taskRunDescriptor.getTaskDescriptor().markTaskRunLocallyAvailable());

        // Cleans with the session's mcId and the stand-alone flag, no excluded system activities,
        // and an infinite timeout.
        ChildlessTaskRunsAndTasksCleaner.run(dataStore, environment.getSession().getMcId(), environment.getClientType().isStandAlone(), true, SystemActivityDescriptor.clasz.emptyArray(), Timeout.INFINITE);
    }

    /**
     * Collects the distinct encoded time steps of all time series groups and copies those missing
     * from timeSteps.xml as timeSteps XML, also showing it in a dialog.
     */
    private void copyDatabaseTimeStepsNotInTimeStepsXmlToClipboard(@SuppressWarnings("UnusedParameters") ActionEvent event) {
        HashSet<String> allEncodedGroupTimeSteps = new HashSet<>();
        ObjectArrayUtils.forEach(environment.getDataStore().getRuns().getTimeSeriesBlobs().getTimeSeriesGroups().toSingularArray(), g -> allEncodedGroupTimeSteps.add(g.getEncodedTimeStep()));
        TimeStepsComplexType timeStepsComplexType = new TimeStepsComplexType();
        AtomicInteger index = new AtomicInteger(0);
        allEncodedGroupTimeSteps.forEach(encodedTimeStep ->  {
            TimeStep timeStep = TimeStepUtils.decode(encodedTimeStep);
            // Steps that cannot be decoded are skipped.
            if (timeStep == null) return;
            TimeStepsComplexTypeItem typeItem = new TimeStepsComplexTypeItem();
            TimeStepComplexType castorObject = CastorUtils.getTimeStepCastorObject(timeStep);
            // Steps carrying an id, or matching a configured step, are left out.
            if (castorObject.getId() != null) return; // skip time steps that already have an id
            if (environment.getRegionConfig().getTimeSteps().getConfiguredId(timeStep) != null) return; // already in timesteps.xml
            // The rest get ids s0, s1 and so on, in set iteration order.
            castorObject.setId(String.format("s%d", index.getAndIncrement()));
            typeItem.setTimeStep(castorObject);
            timeStepsComplexType.addTimeStepsComplexTypeItem(typeItem);
        });
        // uncheck rethrows serialization failures unchecked.
        String xmlText = ExceptionUtils.uncheck(() -> CastorUtils.getXmlText(timeStepsComplexType, "timeSteps", "sharedTypes.xsd"));
        // Strips namespace prefixes ns1: up to nsN:, N being the count of distinct encoded steps:
        // ns1: to ns8: for 8 steps.
        for (int i = 1; i < allEncodedGroupTimeSteps.size() + 1; i++)
            xmlText = TextUtils.replaceAll(xmlText, String.format("ns%d:", i), "");
        ClipboardUtils.setText(xmlText);
        JOptionPane.showMessageDialog(parent, xmlText, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // unchanged while callers, where T is inferred as RuntimeException, need no throws clause.
        throw (T) thrown;
    }

}
