/*
 * Builds a popup menu of diagnostic, database, conversion, clipboard and export actions for the
 * explorer window, and shows it only to users who hold the permission of the "debug" task
 * descriptor. The constructor resolves that permission and init fills the menu, wiring each item
 * to a listener in this class or on the environment objects. Long jobs run on named background
 * threads: currentTaskThread, replicateThread and searchForDuplicateGlobalRowIdsThread are shared
 * handles that later clicks check or replace and dispose stops. Check items set the id, name and
 * description flags that getIdNameDescription combines into labels. File choosers, charset pickers
 * and number prompts are helpers reused by many actions.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Proj;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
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
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicFileChooserUI;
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
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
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
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.exolab.castor.xml.Unmarshaller;
import org.jvnet.fastinfoset.FastInfosetSource;

/**
 * Debug popup menu of the explorer. The menu contains operations useful
 * for debugging.
 */
public class ExplorerDebugMenu implements Disposable {

    private static final Logger log = Logger.getLogger(ExplorerDebugMenu.class);
    /**
     * The one menu this object owns; init fills it and registers it as the debug menu, and dispose
     * unregisters it, empties it and clears its invoker.
     */
    private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
    private final JFrame parent;
    private final FewsExplorerEnvironment environment;
    private final FewsExplorerGuiEnvironment guiEnvironment;
    private final String requiredPermission;
    /**
     * These defaults must match the initial check states that init passes for the "names visible",
     * "ids visible", "descriptions visible" and "verbose location tool tips" items. If only one
     * side changes, the check mark and the flag disagree until the first click.
     */
    private boolean namesVisible = true;
    private boolean idsVisible = false;
    private boolean descriptionsVisible = false;
    private boolean verboseLocationToolTipsVisible = false;
    /**
     * Start directory shared by the asc-to-cta and FI/BIN choosers. After each approved choice it
     * is set to the chooser's current directory, so the next of these dialogs opens where the user
     * last browsed.
     */
    private File currentConvertDir = FewsInstance.getRegionDir();
    private final FewsExplorerPluginFrame workflowNavigator = null;
    /**
     * Starts as ThreadUtils.DEAD_THREAD rather than null, so isAlive can be asked before any job
     * has run. ensureCurrentTaskFinished reads it to allow one job at a time among snapshot
     * update, acknowledge all and the blob corruption test, and each of those stores its new
     * thread here.
     */
    private Thread currentTaskThread = ThreadUtils.DEAD_THREAD;
    /**
     * Replaced on every duplicate search after the old thread is stopped; dispose stops it too.
     */
    private Thread searchForDuplicateGlobalRowIdsThread = ThreadUtils.DEAD_THREAD;
    /**
     * Set only when the component inspector is installed, so it stays null when running from a jar
     * and dispose then skips the removal.
     */
    private KeyEventDispatcher keyEventDispatcher;
    /**
     * Checked by replicate so only one replication runs at a time, and interrupted by
     * cancelReplicate.
     */
    private Thread replicateThread = ThreadUtils.DEAD_THREAD;
    /**
     * Null means no recording session. start/resume creates it on first use, pause keeps it and
     * stop closes it and sets it back to null.
     */
    private AviRecorder aviRecorder = null;

    public boolean isNamesVisible() {
        return namesVisible;
    }

    public boolean isIdsVisible() {
        return idsVisible;
    }

    public boolean isVerboseLocationToolTipsVisible() {
        return verboseLocationToolTipsVisible;
    }

    /**
     * Must be called on the event dispatch thread because init asserts that. requiredPermission is
     * assigned before init, since the first thing init does is check it; without the permission
     * the menu gets no invoker and no items.
     */
    public ExplorerDebugMenu(
            ExplorerTaskDescriptors explorerTaskDescriptors,
            JFrame parent,
            FewsExplorerEnvironment environment,
            FewsExplorerGuiEnvironment guiEnvironment) {
        this.parent = parent;
        this.environment = environment;
        this.guiEnvironment = guiEnvironment;
        requiredPermission = getRequiredPermission(explorerTaskDescriptors);
        init();
    }

    /**
     * Returns the permission of the first descriptor whose text equals "debug", ignoring case. If
     * no such descriptor exists the result is null, which userHasPermission treats as open to
     * every user; a matching descriptor whose permission is null also gives null.
     */
    private static String getRequiredPermission(ExplorerTaskDescriptors explorerTaskDescriptors) {
        for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors.getExplorerTaskDescriptors()) {
            if ("debug".equalsIgnoreCase(explorerTaskDescriptor.getText())) return explorerTaskDescriptor.getPermission();
        }
        return null;
    }

    private void init() {
        assert EventQueue.isDispatchThread();
        // Without the permission nothing is registered or added, so the menu stays empty and
        // cannot be opened from the content pane.
        if (!userHasPermission()) return;
        popupMenu.setInvoker(parent.getContentPane());
        popupMenu.registerAsDebugMenu();
        // Items appear in the order they are added. The form with a boolean creates a check item
        // with that initial state; the listeners of those items cast the event source to
        // JCheckBoxMenuItem, so that form has to produce check items.
        popupMenu.add("open most recent current forecast and adjust system time", guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
        popupMenu.add("open most recent forecast and adjust system time", guiEnvironment::openMostRecentForecastMenuItemListener);
        popupMenu.add("run last created task", this::runLastCreatedTaskActionListener);
        popupMenu.add("open last forecast for selection", guiEnvironment::openLastForecastForSelectionMenuItemListener);
        popupMenu.add("set system time to last available for selection", guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
        popupMenu.add("save temporary time series", false, this::saveTemporaryTimeSeriesActionListeners);
        popupMenu.add("ids visible", false, this::idsVisibleActionListener);
        popupMenu.add("names visible", true, this::namesVisibleActionListener);
        popupMenu.add("descriptions visible", false, this::descriptionsVisibleActionListener);
        popupMenu.add("verbose location tool tips", false, this::verboseLocationToolTipsVisibleActionListener);
        popupMenu.add("clear time series memory caches", this::clearTimeSeriesMemoryCachesActionListener);
        popupMenu.add("run workflow test", this::runWorkflowTestRunActionListener);
        popupMenu.add("restart", this::restartActionListener);
        popupMenu.add("release plugin bin dirs", event -> BinDirClassLoader.closeAll());
        popupMenu.add("set water coach wall clock time", this::setWaterCoachWallClockTimeActionListener);
        popupMenu.add("select by attributes", this::selectByAttributesActionListener);
        // The item is always created but only visible when the local data source is embedded.
        popupMenu.add("delete local data store", guiEnvironment::deleteLocalDataStoreMenuItemListener).setVisible(environment.getDataSource().getLocal().isEmbedded());
        popupMenu.add("acknowledge all", this::acknowledgeAllActionListener);
        popupMenu.add("open database viewer", ExplorerDebugMenu::openTimeSeriesTableViewerActionListenerActionListener);
        popupMenu.add("open workflow navigator", ExplorerDebugMenu::openWorkflowNavigatorActionListener);
        popupMenu.add("open tabular config files display", ExplorerDebugMenu::openTabularConfigFilesDisplayActionListener);
        popupMenu.add("start embedded vjdbc server", this::startVJdbcServerActionListener);
        // The middle string is a keystroke text shown with the item; the same three-argument form
        // is used for the "PAUSE" and "ctrl shift c" items.
        popupMenu.add("terminate local runs", "shift F5", this::terminateLocalTaskRunsActionListener);
        popupMenu.add("rollback modifier changes", event -> environment.askToKeepUncommittedModifierChanges(false));

        final JMenuPlus databaseMenu = popupMenu.addMenu("database");
        databaseMenu.add("log database table spaces", this::logDatabaseTableSpacesActionListener);
        // The label depends on whether the whole data source is embedded, while the repair,
        // rolling barrel and manual log items below depend only on its local part.
        databaseMenu.add(environment.getDataSource().isEmbedded() ? "replicate database" : "replicate central database", this::replicate);
        databaseMenu.add("cancel replicate action", this::cancelReplicate);
        databaseMenu.add("show time series disk space statistics", this::showTimeSeriesStatistics);
        databaseMenu.add("show connections", this::logConnections);
        databaseMenu.add("show open files and sockets", ExplorerDebugMenu::logOpenFilesAndSockets);
        databaseMenu.add("log database info", this::logDatabaseInfo);
        databaseMenu.add("log time series blob id sequences", this::logTimeSeriesBlobIdSequences);
        databaseMenu.add("set minimal execution time before logging sql statements", this::setLogQueryMinimalExecutionMillisActionListener);
        databaseMenu.add("test all time series blobs for corruptions", this::testAllBlobsForCorruptionsActionListener);
        databaseMenu.add("validate, compact and repair datastore indices and cache files", event -> environment.validateAndCompactIndices());
        databaseMenu.add("rebuild datastore indices and cache files", event -> environment.exit(RestartChoice.REBUILD_INDICES_AND_CACHES));
        databaseMenu.add("search for duplicate global row ids", event -> searchForDuplicateGlobalRowIds());
        databaseMenu.add("show sessions", this::logSessions);

        if (environment.getDataSource().getLocal().isEmbedded()) {
            databaseMenu.add("repair and defrag local datastore", this::repairAndDefragLocalDataStoreActionListener);
            databaseMenu.add("rolling barrel local data store", event -> environment.runRollingBarrelSoon());
            databaseMenu.add("delete all local manual log entries", this::deleteAllManualLocalMessages);
        }
        // The four mirror and external config items exist only when the data store uses an
        // external historical time series table, because their listeners work on the external
        // tables.
        if (environment.getDataStore().isUsingExternalHistoricalTimeSeriesTable()) {
            databaseMenu.add("mirror (unblob) from fews to external database", this::unBlobExternalTimeSeriesActionListener);
            databaseMenu.add("mirror (blob) from external database to fews", this::blobExternalTimeSeriesActionListener);
            databaseMenu.add("update config in external database", this::updateConfigInExternalDatabase);
            databaseMenu.add("cascades delete config no longer in fews", this::cascadeDeleteConfigInExternalDatabase);
        }
        if (environment.getClientType() == ClientType.OC) {
            databaseMenu.add("update encoded partition sequences for scheduled tasks", this::updateEncodedPartitionSequencesScheduledTasks);
        }
        databaseMenu.add("log encoded partition sequences for visible workflows", this::logEncodedPartitionSequencesVisibleWorkflows);
        databaseMenu.add("delete all location attribute modifiers", this::deleteLocationAttributeModifiers);
        databaseMenu.add("delete all modifiers", this::deleteAllModifiers);
        databaseMenu.add("commit all temporary modifiers", this::commitTemporaryModifiers);
        databaseMenu.add("import modifiers from another oc or sa", this::importModifiers);
        // Added only when a synchronizer exists, so the listener can call it without a null check.
        if (environment.getSynchronizer() != null) {
            databaseMenu.add("validate synchronization", event -> environment.getSynchronizer().startValidation());
        }
        final JMenuPlus screenRecordingMenu = popupMenu.addMenu("screen recording");
        screenRecordingMenu.add("start/resume recording", this::startResumeRecordingActionListener);
        screenRecordingMenu.add("pause recording", this::pauseRecordingActionListener);
        screenRecordingMenu.add("stop recording", this::stopRecordingActionListener);


        final JMenuPlus convertMenu = popupMenu.addMenu("convert");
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
        if (environment.getClientType() == ClientType.SA) {
            convertMenu.add("convert shared modifiers", this::convertSharedModifiers);
        }

        JMenuPlus clipboardMenu = popupMenu.addMenu("clipboard");
        clipboardMenu.add("copy current map scale", event -> ClipboardUtils.setText("1:" + guiEnvironment.getExplorerMapBean().getScale()));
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
        // The time series status submenu is added only when the active explorer config's time
        // series status is VALUE_1.
        if (environment.getActiveExplorerConfig().getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1) {
            JMenuPlus timeSeriesStatusMenu = popupMenu.addMenu("time series status");
            timeSeriesStatusMenu.add("load database snapshot", event -> environment.markTimeSeriesInfosDirty());
            timeSeriesStatusMenu.add("update database snapshot", this::updateDatabaseSnapshotActionListener);
        }
        popupMenu.add("open most recent running forecast and adjust system time", guiEnvironment::openMostRecentRunningForecastMenuItemListener);

        // Called last so the inspector item, when installed, ends the menu after everything else.
        initShowComponentUnderMouseMenuItem();
    }

    /**
     * Adds the inspector item and a global key dispatcher so PAUSE works even while the menu is
     * closed. Returning true from the dispatcher consumes the key, so no focused component also
     * receives it; any other key returns false and passes on. The listener is called with null,
     * which it ignores.
     */
    private void initShowComponentUnderMouseMenuItem() {
        if (SystemUtils.getJarFile(FewsInstance.class) != null)
            return; // only shown when not running from a jar
        popupMenu.add("show component under mouse", "PAUSE", this::showComponentUnderMouse);
        keyEventDispatcher = event -> {
            if (event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_PAUSE) {
                showComponentUnderMouse(null);
                return true;
            } else return false;
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
    }

    /**
     * Waits for initialization with a progress bar first and then refuses to start while another
     * shared job runs. Inside the thread the snapshot update comes before
     * markTimeSeriesInfosDirty, so the dirty mark follows a finished update; any failure is only
     * logged and leaves the infos unmarked.
     */
    private void updateDatabaseSnapshotActionListener(ActionEvent event) {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, parent, true, true)) return;
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = new Thread(() -> {
            try {
                TimeSeriesStatusSnapshotUtils.updateSnapShot(environment.getDataStore(), environment.getRegionConfig(), environment.getSystemTime(), environment.getSession().getMcId());
                environment.markTimeSeriesInfosDirty();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }, "_Update database time series snapshot");
        currentTaskThread.start();
    }

    /**
     * A chain of guards that each return silently: a running local task, no latest task, no task
     * properties, or no run permission for its workflow. Temporary tasks go to the local
     * dispatcher and all others to the normal one, and taskProperties.copy() is dispatched rather
     * than the stored instance.
     */
    private void runLastCreatedTaskActionListener(ActionEvent event) {
        // avoid that a task is dispatched when a task is running using local task dispatcher
        if (environment.isLocalTaskRunning()) return;
        TaskDescriptor task = environment.getDataStore().getRuns().getTaskDescriptors().getLatest();
        if (task == null) return;
        TaskProperties taskProperties = task.getTaskProperties();
        if (taskProperties == null) return;
        if (!userHasRunWorkflowPermission(taskProperties.getWorkflowId())) return;
        try {
            (task.isTemporary() ? environment.getLocalTaskDispatcher() : environment.getTaskDispatcher()).dispatch(taskProperties.copy(), null, environment.getRegionConfig());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * A null permission, meaning no "debug" descriptor carries one, grants access to everyone.
     */
    private boolean userHasPermission() {
        if (requiredPermission == null) return true;
        else return Permissions.getInstance().hasPermission(requiredPermission);
    }

    /**
     * Asks for the modifier file and then the migration mapping file, both filtered to xml and
     * starting in the region dir; cancelling either dialog ends the action. The "_migrated.xml"
     * path shown on success is only computed here for the message, for example mods.xml gives
     * mods_migrated.xml in the same folder. Exceptions from the conversion are rethrown unchecked
     * on the calling thread.
     */
    private void convertSharedModifiers(ActionEvent event) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle("Choose a modifier file");
        fileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter xmlFilter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
        fileChooser.setFileFilter(xmlFilter);
        if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;

        File inputFile = fileChooser.getSelectedFile();

        fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle("Choose a migration mapping file");
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(xmlFilter);
        if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;

        File migrationFile = fileChooser.getSelectedFile();
        try {
            boolean success = SharedModifiersConversionTool.convert(inputFile, migrationFile, environment.getRegionConfig());
            if (success) {
                File file = new File(inputFile.getParentFile(), FileUtils.getNameWithoutExt(inputFile.getName()) + "_migrated.xml");
                JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "The conversion has run without any errors, the migrated modifiers are written to " + file.getAbsolutePath());
            } else {
                JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu),
                        "The conversion failed, please check the log panel  for error messages",
                        "error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the user pick one xml test definition and runs it on a new thread, so the event thread
     * stays free during the run.
     */
    private void runWorkflowTestRunActionListener(ActionEvent event) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle("Choose a workflow test run");
        fileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter filter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
        fileChooser.setFileFilter(filter);
        if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;

        File file = fileChooser.getSelectedFile();
        if (file != null) new Thread(() -> runWorkflowTestRun(file), "_Workflow test run").start();
    }

    /**
     * Only WorkflowTestRunException is caught and logged with the file name; other runtime
     * exceptions leave the thread uncaught.
     */
    private void runWorkflowTestRun(File workflowTestRunXmlFile) {
        try {
            new WorkflowTestRun(environment).run(workflowTestRunXmlFile);
        } catch (WorkflowTestRunException e) {
            log.error("Error while running workflow test for: " + workflowTestRunXmlFile.getName() + ". Message: " + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * On every toggle, on or off, existing TEMPORARY and TEMPORARY_EXTERNAL_FORECASTING blobs are
     * deleted before the saving flag follows the check state. A failed delete is logged and the
     * flag is still changed, then the UI is refreshed so visible labels and data catch up.
     */
    private void saveTemporaryTimeSeriesActionListeners(ActionEvent event) {
        JCheckBoxMenuItem menu = (JCheckBoxMenuItem) event.getSource();
        TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
        try {
            timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY);
            timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        timeSeriesBlobs.setSavingTemporaryBlobs(menu.isSelected());
        guiEnvironment.updateUI();
    }

    /**
     * The flag follows the check state and updateUI redraws, so labels built through
     * getIdNameDescription pick up the change; the names and descriptions listeners below work the
     * same way.
     */
    private void idsVisibleActionListener(final ActionEvent event) {
        idsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        guiEnvironment.updateUI();
    }

    private void namesVisibleActionListener(final ActionEvent event) {
        namesVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        guiEnvironment.updateUI();
    }

    private void descriptionsVisibleActionListener(final ActionEvent event) {
        descriptionsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
        guiEnvironment.updateUI();
    }

    /**
     * Unlike the other three flags this one triggers no updateUI; it is only read back through
     * isVerboseLocationToolTipsVisible.
     */
    private void verboseLocationToolTipsVisibleActionListener(final ActionEvent event) {
        verboseLocationToolTipsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
    }

    /**
     * Every click launches a new viewer instance; no check for an already running one is made
     * here, unlike selectByAttributesActionListener.
     */
    private static void openTimeSeriesTableViewerActionListenerActionListener(ActionEvent event) {
        final TimeSeriesTableViewer timeSeriesTableViewer = new TimeSeriesTableViewer();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(timeSeriesTableViewer, null, timeSeriesTableViewer.getTitle(), timeSeriesTableViewer.getIcon(), false);
    }

    private static void openWorkflowNavigatorActionListener(ActionEvent event) {
        final WorkflowNavigator workflowNavigator = new WorkflowNavigator();
        workflowNavigator.setRunFromDebugMenu(true);
        FewsInstance.getLauncher().launchFewsExplorerPlugin(workflowNavigator, null, "Workflow Navigator", workflowNavigator.getImageIcon(), false);
    }

    private static void openTabularConfigFilesDisplayActionListener(ActionEvent event) {
        final TabularConfigFilesDisplay tabularConfigFilesDisplay = new TabularConfigFilesDisplay();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(tabularConfigFilesDisplay, null, tabularConfigFilesDisplay.getTitle(), null, false);
    }

    /**
     * Runs on its own thread outside the currentTaskThread guard, so it can overlap the shared
     * jobs, and analyses only the local data source.
     */
    private void logDatabaseTableSpacesActionListener(ActionEvent event) {
        new Thread(() -> DatabaseTableSpaceAnalyser.run(environment.getDataSource().getLocal()), "_logDatabaseTableSpaces").start();
    }

    /**
     * Marks the rolling barrel as running for the whole copy and clears it in finally, so a
     * failure cannot leave it set. The store is flushed first so pending writes reach the database
     * before it is read. The replica is built in a temp dir, its data source is closed by
     * try-with-resources before the file is moved over the destination, and the temp dir is
     * deleted in finally. Replication errors are logged, while flush and temp dir errors are
     * rethrown unchecked.
     */
    private static void replicateDatabase(FewsExplorerEnvironment environment, SynchProfile synchProfile, File destinationFile, Format format) {
        DataStore dataStore = environment.getDataStore();
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        timeSeriesBlobs.setRollingBarrelRunning(true);
        File tmpDir = null;
        try {
            dataStore.flush();
            // Off Linux, a destination whose parent folder is not FIXED storage gets its temp dir
            // in the default temp location; otherwise the temp dir is created next to the
            // destination, so the final move stays on the same storage.
            if (!SystemUtils.IS_LINUX && FileUtils.getStorageType(destinationFile.getParentFile()) != FileStorageType.FIXED) {
                tmpDir = FileUtils.createTempDirectory("replicator");
            } else {
                tmpDir = FileUtils.createTempDirectory(destinationFile.getParentFile(), "replicator");
            }
            try {
                File tmpFile = new File(tmpDir, "replicate." + format.getFileExtension());
                try (ExtendedDataSource dataSourceReplica = createDataSource(tmpFile, format)) {
                    // The schema is created in the empty replica before rows are copied into it.
                    FewsInstance.updateDatabaseSchema(dataSourceReplica, false, false);
                    DatabaseReplicator.replicate(environment.getDataSource(), dataSourceReplica, synchProfile);
                }
                FileUtils.move(tmpFile, destinationFile, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                log.error("Could not replicate " + environment.getDataSource() + " to " + destinationFile + '\n' + e.getMessage(), e);
            }
        } catch (DataStoreException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            timeSeriesBlobs.setRollingBarrelRunning(false);
            if (tmpDir != null) {
                try {
                    FileUtils.deleteIfExists(tmpDir);
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Each builder creates the database when missing, uses the shared SQL preprocessor and opens
     * 10 connections. Firebird takes the file itself, Derby and HSQLDB take it as a directory. Any
     * other value, MSACCESS included, reaches the IllegalArgumentException.
     */
    private static ExtendedDataSource createDataSource(File dataSourceFile, Format format) throws SQLException {
        switch (format) {
            case FIREBIRD:
                return new FirebirdExtendedDataSource.Builder().setFdb(dataSourceFile).setSqlPreprocessor(new FewsSqlPreprocessor()).setCreateIfNotExist(true).setConnectionCount(10).create();
            case DERBY:
                return new DerbyExtendedDataSource.Builder().setDir(dataSourceFile).setSqlPreprocessor(new FewsSqlPreprocessor()).setCreateIfNotExist(true).setConnectionCount(10).create();
            case HSQLDB:
                return new HyperExtendedDataSource.Builder().setSqlPreprocessor(new FewsSqlPreprocessor()).setDir(dataSourceFile).setCreateIfNotExist(true).setConnectionCount(10).create();
        }
        throw new IllegalArgumentException("Unknown format " + format);
    }

    /**
     * The file extension is both the suffix of replica files and the toString value, so
     * UserSettings stores the extension, for example "derby" rather than "DERBY".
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

        public String toString() {
            return fileExtension;
        }
    }

    /**
     * Accepts either a file extension or a constant name, ignoring case: "FDB" and "firebird" both
     * give FIREBIRD, while "xyz" or null fall back to defaultFormat.
     */
    private static Format getFormatForString(String name, Format defaultFormat) {
        for (Format format : Format.values()) {
            if (format.getFileExtension().equalsIgnoreCase(name)) return format;
            if (format.name().equalsIgnoreCase(name)) return format;
        }
        return defaultFormat;
    }

    /**
     * Refuses when a replication thread is alive or when the TimeSeries table lacks a globalRowId
     * column; uncheck wraps the checked metadata call. A modal indeterminate progress monitor is
     * shown while the background thread builds the sync profile, and it is closed on both the
     * failure and the success path. The rest of the flow, profile dialog, file choice and
     * replication, runs on that same thread.
     */
    private void replicate(ActionEvent event) {
        if (replicateThread.isAlive()) {
            JOptionPane.showMessageDialog(parent, "Cannot replicate, another replication thread is already active");
            return;
        }
        if (ExceptionUtils.uncheck(() -> !environment.getDataSource().getTableMetaData("TimeSeries").containsColumn("globalRowId"))) {
            JOptionPane.showMessageDialog(parent, "Database is not upgraded to 2017.02");
            return;
        }
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        progressMonitor.setModal(true);
        progressMonitor.setIndeterminate(true);
        progressMonitor.setNote("Collect synch levels...");
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.setFocusable(false);
        progressMonitor.show();
        replicateThread = new Thread(() -> {
            final SynchProfileComplexType synchProfileComplexType;
            try {
                synchProfileComplexType = SynchProfileCastorUtils.createReplicateSyncProfile(environment.getDataSource());
            } catch (SQLException e) {
                progressMonitor.close();
                log.error(e.getMessage(), e);
                JOptionPane.showMessageDialog(parent, e.getMessage());
                return;
            }
            progressMonitor.close();

            final ProfileDialog profileDialog = new ProfileDialog(parent, synchProfileComplexType);
            profileDialog.pack();
            WindowUtils.centerToScreen(profileDialog);
            profileDialog.setVisible(true);
            // The dialog was given the same castor object that is converted below, so whatever it
            // sets on that object ends up in the SynchProfile.
            if (profileDialog.isCanceled()) return;

            final SynchProfile synchProfile = SynchProfileCastorUtils.createFromCastor(synchProfileComplexType, true);
            File destinationFile = selectReplicaFile();
            if (destinationFile == null) return;
            String extension = FileUtils.getFileExt(destinationFile);
            // The format comes from the chosen file's extension; an extension that matches no
            // format ends the action without a message.
            Format format = ObjectArrayUtils.getFirst(Format.values(), f -> f.getFileExtension().equalsIgnoreCase(extension));
            if (format == null) return;
            // The chosen format is saved so selectReplicaFile proposes it next time.
            UserSettings.setString("replicator", "replicatorDataStoreFormat", format.toString());
            UserSettings.save();
            log.info("Writing replica to " + destinationFile + ". Use F12->database->cancel replicate action to stop the replication");
            replicateDatabase(environment, synchProfile, destinationFile, format);
        }, "_replicateDatabase");
        replicateThread.start();
    }

    /**
     * Proposes a free name in the region dir using the last saved format: if local.derby exists it
     * tries local0.derby, local1.derby and so on. Only derby and firebird filters are offered;
     * when the saved format is another one, the first filter, derby, stays selected.
     */
    private File selectReplicaFile() {
        File regionHomeDir = FewsInstance.getRegionDir();
        Format format = getFormatForString(UserSettings.getString("replicator", "replicatorDataStoreFormat", Format.DERBY.toString()), Format.DERBY);
        File file = new File(regionHomeDir, "local." + format.getFileExtension());
        int i = 0;
        while (file.exists()) file = new File(regionHomeDir, "local" + (i++) + '.' + format.getFileExtension());
        ArrayList<SimpleFileFilter> filters = new ArrayList<>(3);
        filters.add(new SimpleFileFilter(new String[]{"derby"}, "derby (*.derby)", true));
        filters.add(new SimpleFileFilter(new String[]{"fdb"}, "firebird (*.fdb)", true));
        return getFileOrDirectoryToSave(parent, "Save database replica as", FileUtils.getNameWithoutExt(file), format.getFileExtension(), SimpleFileFilter.clasz.newArrayFrom(filters));
    }

    /**
     * Only interrupts the thread; nothing here waits for it to end, and the rolling barrel flag is
     * cleared by replicateDatabase's finally.
     */
    private void cancelReplicate(ActionEvent event) {
        if (!replicateThread.isAlive()) return;
        log.info("Interrupting replication");
        replicateThread.interrupt();
    }

    private void repairAndDefragLocalDataStoreActionListener(ActionEvent event) {
        // The item is only added when the local data source is embedded, which this assert
        // restates.
        assert environment.getDataSource().getLocal().isEmbedded();
        environment.repairAndDefragLocalDataStore();
    }

    private void acknowledgeAllActionListener(ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        // Runs in the shared job slot, so acknowledge all cannot overlap the snapshot update or
        // the corruption test.
        currentTaskThread = new Thread(environment::acknowledgeAll, "_acknowledgeAll");
        currentTaskThread.start();
    }

    /**
     * The first click creates the recorder and asks for an output file, starting only if one was
     * chosen. Later clicks reuse the existing recorder and call start again, which resumes after a
     * pause.
     */
    private void startResumeRecordingActionListener(ActionEvent event) {
        if (aviRecorder != null) {
            aviRecorder.start();
        } else {
            aviRecorder = new AviRecorder();
            aviRecorder.setParentWindow(parent);
            if (aviRecorder.chooseFile()) {
                aviRecorder.start();
            }
        }
    }

    /**
     * Stops without closing and keeps the recorder, so start/resume continues the same recorder.
     */
    private void pauseRecordingActionListener(ActionEvent event) {
        if (aviRecorder == null) return;
        aviRecorder.stop();
    }

    /**
     * Closing and clearing the recorder means the next start/resume creates a new one and asks for
     * a new file.
     */
    private void stopRecordingActionListener(ActionEvent event) {
        if (aviRecorder == null) return;
        aviRecorder.stop();
        aviRecorder.close();
        aviRecorder = null;
    }

    /**
     * The map extent is in lat/long; its north-west and south-east corners are converted into the
     * map's geo datum for the xml tags. For a west 4, east 6, south 51, north 53 extent, left and
     * top come from the point at lat 53 and lon 4, right and bottom from lat 51 and lon 6. The
     * clipboard gets the datum, the four tags, a blank line, a label line and the four raw
     * lat/long numbers, one per line.
     */
    private void copyCurrentMapExtentToClipboardActionListener(ActionEvent event) {
        final List<Object> sb = new ArrayList<>();
        OMRect extent = guiEnvironment.getExplorerMapBean().getExtent();
        GeoDatum geoDatum = guiEnvironment.getExplorerMapBean().getGeoDatum();
        GeoPoint topLeft = geoDatum.createLatLongZ(extent.getNorthLat(), extent.getWestLon(), 0);
        GeoPoint bottomRight = geoDatum.createLatLongZ(extent.getSouthLat(), extent.getEastLon(), 0);
        sb.add(geoDatum);
        sb.add("<left>" + topLeft.getX() + "</left>");
        sb.add("<right>" + bottomRight.getX() + "</right>");
        sb.add("<top>" + topLeft.getY() + "</top>");
        sb.add("<bottom>" + bottomRight.getY() + "</bottom>");
        sb.add("");
        sb.add("west long, east long, south lat, north lat");
        sb.add(extent.getWestLon());
        sb.add(extent.getEastLon());
        sb.add(extent.getSouthLat());
        sb.add(extent.getNorthLat());
        ClipboardUtils.setText(TextUtils.join(sb, '\n'));
    }

    /**
     * Every selected set is converted to its castor form and written as one xml document with root
     * timeSeriesSets; failures are logged and leave the clipboard unchanged.
     */
    private void copySelectedTimeSeriesSetsToClipboard(ActionEvent event) {
        try {
            TimeSeriesSets timeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
            TimeSeriesSetsComplexType timeSeriesSetsType = new TimeSeriesSetsComplexType();
            for (int index = 0, n = timeSeriesSets.size(); index < n; index++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(index);
                timeSeriesSetsType.addTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
            }
            ClipboardUtils.setText(CastorUtils.getXmlText(timeSeriesSetsType, "timeSeriesSets", "timeSeriesSets.xsd"));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Builds a display with one subplot per parameter group, each holding one entry per selected
     * set of that group. Subplot order follows HashMap iteration of the groups, so it is not the
     * selection order.
     */
    private void copySelectedTimeSeriesSetsAsDisplayGroupToClipboard(ActionEvent event) {
        try {
            HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetsPerParameterGroup = getTimeSeriesSetsPerParameterGroup();
            DisplayComplexType displayComplexType = new DisplayComplexType();
            DisplayComplexTypeChoice6 displayComplexTypeChoice6 = new DisplayComplexTypeChoice6();
            displayComplexType.setDisplayComplexTypeChoice6(displayComplexTypeChoice6);
            DisplayComplexTypeChoice6Sequence displayComplexTypeChoice6Sequence = new DisplayComplexTypeChoice6Sequence();
            displayComplexTypeChoice6.setDisplayComplexTypeChoice6Sequence(displayComplexTypeChoice6Sequence);

            SubPlotComplexType[] subPlotComplexTypes = new SubPlotComplexType[timeSeriesSetsPerParameterGroup.keySet().size()];
            int index = 0;
            for (Map.Entry<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> entry : timeSeriesSetsPerParameterGroup.entrySet()) {
                ArrayList<TimeSeriesSetComplexType> timeSeriesSetComplexTypes = entry.getValue();
                SubPlotComplexType subPlotComplexType = getSubPlotComplexType(timeSeriesSetComplexTypes);
                subPlotComplexTypes[index] = subPlotComplexType;
                index++;
            }
            displayComplexTypeChoice6Sequence.setSubplot(subPlotComplexTypes);
            ClipboardUtils.setText(CastorUtils.getXmlText(displayComplexType, "display", "displayGroups.xsd"));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Threshold axis scaling and direction are set to null so they are not written. Each set gets
     * its own sequence with a single item, so n sets give n sequences in list order.
     */
    private static SubPlotComplexType getSubPlotComplexType(ArrayList<TimeSeriesSetComplexType> timeSeriesSetComplexTypes) {
        SubPlotComplexType subPlotComplexType = new SubPlotComplexType();
        subPlotComplexType.setThresholdAxisScaling(null);
        subPlotComplexType.setDirection(null);
        SubPlotComplexTypeSequence[] subPlotComplexTypeSequences = new SubPlotComplexTypeSequence[timeSeriesSetComplexTypes.size()];
        int j = 0;
        for (TimeSeriesSetComplexType timeSeriesSetComplexType : timeSeriesSetComplexTypes) {
            SubPlotComplexTypeSequence subPlotComplexTypeSequence = new SubPlotComplexTypeSequence();
            subPlotComplexTypeSequences[j] = subPlotComplexTypeSequence;
            j++;
            SubPlotComplexTypeSequenceItem subPlotComplexTypeSequenceItem = new SubPlotComplexTypeSequenceItem();
            subPlotComplexTypeSequence.setSubPlotComplexTypeSequenceItem(subPlotComplexTypeSequenceItem);
            subPlotComplexTypeSequenceItem.setTimeSeriesSet(timeSeriesSetComplexType);
        }
        subPlotComplexType.setSubPlotComplexTypeSequence(subPlotComplexTypeSequences);
        return subPlotComplexType;
    }

    /**
     * Groups the selection by the group of each set's parameter; computeIfAbsent creates a group's
     * list the first time it appears, so lists keep selection order within a group.
     */
    private HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> getTimeSeriesSetsPerParameterGroup() {
        HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetsPerParameterGroup = new HashMap<>();
        TimeSeriesSets timeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            ArrayList<TimeSeriesSetComplexType> timeSeriesSetComplexTypes = timeSeriesSetsPerParameterGroup.computeIfAbsent(timeSeriesSet.getParameter().getGroup(), k -> new ArrayList<>());
            timeSeriesSetComplexTypes.add(TimeSeriesSet.getCastorObject(timeSeriesSet));
        }
        return timeSeriesSetsPerParameterGroup;
    }

    /**
     * Expects a single timeSeriesSet element on the clipboard and parses it with GMT and no config
     * file, forcing the read-write mode to ADD_ORIGINALS. The set becomes the only content of a
     * new temporary filter named by the user, which is added to the region filters, reloaded and
     * then selected on its own. Cancelling the name prompt returns before anything is added.
     */
    private void pasteSelectedTimeSeriesSetsFromClipboardAsFilter(ActionEvent event) {
        try {
            String timeSeriesSetsXml = ClipboardUtils.getText();
            TimeSeriesSetComplexType timeSeriesSetComplexType = (TimeSeriesSetComplexType) Unmarshaller.unmarshal(TimeSeriesSetComplexType.class, new StringReader(timeSeriesSetsXml));
            timeSeriesSetComplexType.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS.toString());
            RegionConfig regionConfig = environment.getRegionConfig();
            TimeSeriesSet set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
            RelativePeriod viewPeriod = set.getRelativeViewPeriod();
            // A view period without a start, other than NEVER, is replaced by NEVER.
            if (viewPeriod != RelativePeriod.NEVER && !viewPeriod.hasStart())
                set = set.createForRelativeViewPeriod(RelativePeriod.NEVER);
            String name = JOptionPane.showInputDialog(parent, "Give filter name");
            if (name == null) return;
            Filters filters = regionConfig.getFilters();
            TimeSeriesSets timeSeriesSets = new TimeSeriesSets(set);
            // The id counts existing filters: with 12 filters the new one is "temporary12".
            // Locations and parameters come from the pasted set, using the current system time.
            Filter filter = new Filter("temporary" + filters.size(), name, "temporary filter", null, null, RelativePeriod.ANY_TIME, false, null, timeSeriesSets, TimeSeriesFilters.NONE, RelativePeriod.NEVER, false, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getLocations(environment.getSystemTime()), timeSeriesSets.getParameters(), Qualifier.NONE, null, TimeSeriesSets.NONE);
            // Sub filters and the first parent are set to NONE before the filter is added, so it
            // has no place in the filter tree.
            filter.initSubFilters(Filters.NONE);
            filter.initFirstParentFilter(Filter.NONE);
            filters.addTemporaryFilter(filter);
            guiEnvironment.reloadFilters();
            Filters selection = new Filters(new Filter[]{filter});
            environment.getSelection().setSelection(selection, null, null, null);
        } catch (Exception e) {
            // Castor reports a wrong root element with this message text; that case gets a dialog
            // asking for a bare timeSeriesSet element, any other error is only logged.
            if (ExceptionUtils.getAllMessages(e).contains("unable to find FieldDescriptor")) {
                final String errorMessage = "Invalid time series set xml, copy and paste complete <timeSeriesSet> element only.\n" +
                        "Remove surrounding elements like <timeSeriesSets> if any.";
                JOptionPane.showMessageDialog(popupMenu, errorMessage, "Copy / paste error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Writes the data store report, then the memory used by display groups, time series infos with
     * their count, and explorer trees to the log.
     */
    private void logDatabaseInfo(ActionEvent event) {
        try {
            environment.getDataStore().logInfoReport();
            log.info("display groups: " + ByteSize.toString(DisplayGroups.getLastMemoryUsage()));
            log.info("time series info (icons): count " + guiEnvironment.getTimeSeriesInfos().size() + " / memory " + ByteSize.toString(guiEnvironment.getTimeSeriesInfos().getMemorySize()));
            log.info("explorer trees: " + ByteSize.toString(guiEnvironment.getExplorerTreesMemorySize()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void logConnections(ActionEvent event) {
        // The vjdbc client count is logged only when the port lookup with false returns a non-zero
        // port; the start item calls the same lookup with true.
        environment.getDataSource().logInfo();
        if (environment.getVJDBCPort(false) != 0)
            log.info("Number of vjdbc client connections : " + FewsDatabaseDriver
                    .getClientConnectionCount());
    }

    /**
     * Lists every auto-closeable that SystemUtils tracks as open, one per line.
     */
    private static void logOpenFilesAndSockets(ActionEvent event) {
        log.info("Open files and resources : \n" + TextUtils
                .join(SystemUtils.getOpenAutoCloseables(), '\n'));
    }

    /**
     * Reads FewsSessions rows modified in the last 31 days and logs one line per session, then one
     * summary line per mcId. clientSystemInfo is kept outside the loop so the error message can
     * show the row being parsed when it fails. Rows whose info mentions "initial refresh" or
     * "DataAccessComponent" are skipped before any counting.
     */
    private void logSessions() {
        log.info("Logging sessions from last 31 days");
        String clientSystemInfo = "";
        try (ExtendedConnection connection = environment.getDataSource().getConnection();
             ExtendedPreparedStatement sessionPreparedStatement = connection.prepareStatement("SELECT " +
                     "ocAddress, sessionMcId, userId, pid, modificationTime, loginTime, clientSystemInfo " +
                     "FROM FewsSessions WHERE modificationTime >= ?")) {
            // 31 days in milliseconds
            sessionPreparedStatement.setTimestamp("modificationTime", System.currentTimeMillis() - 2678400000L);
            Map<String, SessionStatistics> sessionsPerMcId = new HashMap<>();
            try (ExtendedResultSet results = sessionPreparedStatement.executeQuery()) {
                while (results.next()) {
                    clientSystemInfo = results.getString("clientSystemInfo");
                    if (clientSystemInfo.contains("initial refresh") || clientSystemInfo.contains("DataAccessComponent")) continue;
                    String address = results.getString("ocAddress");
                    String mcId = results.getString("sessionMcId");
                    String userId = results.getString("userId");
                    String pid = results.getString("pid");
                    long modificationTime = results.getTimeStampAsMillis("modificationTime");
                    long loginTime = results.getTimeStampAsMillis("loginTime");
                    boolean disconnected = clientSystemInfo.startsWith("ReconnectionStrategy - attempt");
                    SessionStatistics sessionStatistics = sessionsPerMcId.computeIfAbsent(mcId, mcId2 -> new SessionStatistics());

                    // A session counts as active when it was modified within the last hour
                    // (3600000 ms). Session count and duration are added before the branch below,
                    // so rows later skipped for lacking a build number are still counted.
                    if (System.currentTimeMillis() - modificationTime < 3600000L) sessionStatistics.activeSessions++;
                    sessionStatistics.sessions++;
                    long sessionDuration = modificationTime - loginTime;
                    sessionStatistics.sessionDuration += sessionDuration;
                    int reconnectionAttempts = 0;
                    String connectedMessage;
                    if (disconnected) {
                        // The attempt count is the text after the prefix and one more character;
                        // the prefix is 30 characters long, so a row ending in "attempt 4" gives
                        // 4. Fewer than 3 attempts count as a small reconnection, 3 or more as a
                        // longer one.
                        reconnectionAttempts = Integer.parseInt(clientSystemInfo.substring(31));
                        sessionStatistics.reconnectionAttempts += reconnectionAttempts;
                        connectedMessage = "Reconnected after " + reconnectionAttempts + " attempt(s)";
                        sessionStatistics.disconnections++;
                        if (reconnectionAttempts < 3) sessionStatistics.smallReconnections++;
                        else sessionStatistics.longerReconnections++;
                    } else {
                        int buildIndex = clientSystemInfo.indexOf("build number");
                        if (buildIndex == -1) continue;
                        int datastoreIndex = clientSystemInfo.indexOf("Datastore:");
                        // The datastore name starts one character after "Datastore:", which is 10
                        // characters long, and ends at the next newline after it.
                        String datastore = clientSystemInfo.substring(datastoreIndex + 11, datastoreIndex + clientSystemInfo.substring(datastoreIndex).indexOf('\n'));
                        // Takes the 5 characters that start one character after "build number",
                        // which is 12 characters long, hence the offsets 13 and 18.
                        String build = clientSystemInfo.substring(13 + buildIndex, 18 + buildIndex);
                        connectedMessage = "Build " + build + " from " + datastore;
                    }
                    String message = connectedMessage + " last activity at " + DateUtils.toString(loginTime);

                    log.info(mcId + '_' + userId + '_' + address + '_' + pid + " " + message + " " + DateUtils.formatTimeSpanMillis((sessionDuration)));
                }
            }
            for (Map.Entry<String, SessionStatistics> statisticsEntry : sessionsPerMcId.entrySet()) {
                String mcId = statisticsEntry.getKey();
                SessionStatistics s = statisticsEntry.getValue();
                // Disconnect duration assumes 5000 ms per reconnection attempt, e.g. 7 attempts
                // show as 35 s; with that rate the split at 3 attempts is the 15 s boundary named
                // in the labels.
                log.info("mcId: " + mcId + ", active sessions: " + s.activeSessions + ", total registered sessions last month: "
                        + s.sessions + ", duration: " + DateUtils.formatTimeSpanMillis(s.sessionDuration) +
                        ", disconnections: " + s.disconnections + ", disconnect duration: " + DateUtils.formatTimeSpanMillis(s.reconnectionAttempts * 5000L) +
                        ", reconnection attempts: " + s.reconnectionAttempts + ", <15s disconnections: " + s.smallReconnections
                        + ", >=15s disconnections: " + s.longerReconnections
                );
            }
        } catch (Exception e) {
            log.error("Could not log session " + clientSystemInfo + ", " + e.getMessage(), e);
        }
    }

    /**
     * Counters for one mcId, filled only while logSessions reads its rows on one thread.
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
     * Runs the query on its own thread so the event thread is not blocked; it is not guarded by
     * currentTaskThread.
     */
    private void logSessions(ActionEvent event) {
        new Thread(this::logSessions, "_logSessions").start();
    }

    /**
     * The prompt is prefilled with the current threshold and a cancel leaves it unchanged. The
     * same value is also applied to the external tables' data source when external tables exist;
     * text that is not a whole number throws NumberFormatException, which is logged.
     */
    private void setLogQueryMinimalExecutionMillisActionListener(ActionEvent event) {
        try {
            ExtendedDataSource dataSource = environment.getDataSource();
            String result = JOptionPane.showInputDialog(parent, "Set minimal execution time in milliseconds before logging sql statements", dataSource.getLogQueryMinimalExecutionMillis());
            if (result == null) return;
            dataSource.setLogQueryMinimalExecutionMillis(Long.parseLong(result));
            ExternalTables externalTables = environment.getDataStore().getExternalTables();
            if (externalTables != ExternalTables.NONE)
                externalTables.getDataSource().setLogQueryMinimalExecutionMillis(Long.parseLong(result));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Logs the id sequences of the time series groups and then those of the ensembles; a failure
     * in the first skips the second.
     */
    private void logTimeSeriesBlobIdSequences(ActionEvent event) {
        try {
            TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
            timeSeriesBlobs.getTimeSeriesGroups().logIdSequences();
            timeSeriesBlobs.getEnsembles().logIdSequences();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Uses the shared job slot, so the test cannot overlap acknowledge all or the snapshot update.
     */
    private void testAllBlobsForCorruptionsActionListener(ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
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
     * A dead thread, including the initial DEAD_THREAD, means free. Otherwise the running thread's
     * description is shown and the caller must not start a new job.
     */
    private boolean ensureCurrentTaskFinished() {
        if (!currentTaskThread.isAlive()) return true;
        JOptionPane.showMessageDialog(parent, currentTaskThread + " is still running");
        return false;
    }

    /**
     * The dialog supplies the service URL; the XFire proxy is created on the background thread and
     * asked for the modifiers of each configured modifier type in turn. Null or empty replies are
     * skipped and a failure for one type is logged before the loop moves on. A malformed URL
     * throws out of the thread before any type is read.
     */
    private void importModifiers(ActionEvent event) {
        final ModifiersImportDialog importDialog = new ModifiersImportDialog(WindowUtils.findTopWindow());
        if (importDialog.getOption() != JOptionPane.OK_OPTION) return;
        Service serviceModel = new ObjectServiceFactory().create(FewsPiService.class);
        XFireProxyFactory xfire = new XFireProxyFactory();
        log.info("Start importing modifiers");
        new Thread(() -> {
            FewsPiService piService;
            try {
                piService = (FewsPiService) xfire.create(serviceModel, importDialog.getConnectionUrl());
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            RegionConfig regionConfig = environment.getRegionConfig();
            for (ModifierType modifierType : regionConfig.getModifierTypes().getAllModifiers()) {
                try {
                    String xmlReply = piService.getModifiers(modifierType.getId());
                    if (xmlReply != null && !xmlReply.isEmpty()) {
                        // The boolean passed to importFromXml is true only when the current
                        // session type is SO.
                        new ImportModifiers(environment.getDataStore(), regionConfig, environment.getSystemTime(), environment.getSession()).importFromXml(xmlReply, environment.getSession().getType() == SystemActivityType.SO);
                    }
                } catch (Exception e) {
                    log.error("Error when trying to import modifiers from type:" + modifierType.getId(), e);
                }
            }
            log.info("Import finished");
        }).start();
    }

    /**
     * The dialog picks locations and sets, askExportDir insists on an empty directory, and the
     * export then runs on a new thread.
     */
    private void exportRiemannBoundaryConstantsActionListener(ActionEvent event) {
        RegionConfig config = environment.getRegionConfig();
        RegionLocations locations = config.getLocations();
        LocationSets locationSets = config.getLocationSets();
        RiemannBoundaryConstantsExportDialog exportDialog = new RiemannBoundaryConstantsExportDialog(WindowUtils.findTopWindow(), locations, locationSets);
        if (exportDialog.getOption() != JOptionPane.OK_OPTION) return;
        File exportDirectory = askExportDir();
        if (exportDirectory == null) return;
        new Thread(() -> exportDialog.exportConstants(exportDirectory)).start();
    }

    private void commitTemporaryModifiers(ActionEvent event) {
        // The dialog has Yes and No buttons; JOptionPane's YES_OPTION and OK_OPTION are the same
        // value, so Yes passes this check, here and in the other confirms compared with OK_OPTION.
        if (JOptionPane.showConfirmDialog(parent, "All temporary modifiers will be committed! Continue?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            return;
        List<ModifierDescriptor> visibleModifierDescriptors = new ArrayList<>();
        // Every modifier descriptor is committed, visible or not, unlike the delete and export
        // actions that skip invisible ones.
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors())
            visibleModifierDescriptors.add(modifierDescriptor);
        ModifierDescriptor[] modifierDescriptors = ModifierDescriptor.clasz.newArrayFrom(visibleModifierDescriptors);
        ModifiersUtil.commitModifiers(modifierDescriptors, environment.getDataStore(), environment.getRegionConfig(), false);
        JOptionPane.showMessageDialog(parent, "All modifiers are committed");
    }

    private void deleteAllModifiers(ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All existing modifiers will be deleted! Continue?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            return;
        List<ModifierDescriptor> allModifierDescriptors = new ArrayList<>();
        // Only visible modifiers are collected; the same array is then passed to deleteModifiers
        // and afterwards to commitModifiers.
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (!modifierDescriptor.isVisible())
                continue;
            allModifierDescriptors.add(modifierDescriptor);
        }

        ModifierDescriptor[] modifierDescriptors = ModifierDescriptor.clasz.newArrayFrom(allModifierDescriptors);
        ModifiersUtil.deleteModifiers(modifierDescriptors, environment.getDataStore(), false);
        ModifiersUtil.commitModifiers(modifierDescriptors, environment.getDataStore(), environment.getRegionConfig(), false);
        JOptionPane.showMessageDialog(parent, "All modifiers are deleted from the local datastore!");
    }


    private void deleteLocationAttributeModifiers(ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All existing location attribute modifiers will be deleted! Continue?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            return;
        List<ModifierDescriptor> locationAttributeModifierDescriptors = new ArrayList<>();
        // Selects every descriptor that has at least one attribute modifier, without checking
        // visibility, then deletes and commits them in the same order as the delete-all action.
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors())
            if (environment.getDataStore().getRuns().getAttributeModifiers().get(modifierDescriptor).length != 0)
                locationAttributeModifierDescriptors.add(modifierDescriptor);
        ModifierDescriptor[] descriptors = ModifierDescriptor.clasz.newArrayFrom(locationAttributeModifierDescriptors);

        ModifiersUtil.deleteModifiers(descriptors, environment.getDataStore(), false);
        ModifiersUtil.commitModifiers(descriptors, environment.getDataStore(), environment.getRegionConfig(), false);
        JOptionPane.showMessageDialog(parent, "All location attribute modifiers are deleted from the local datastore!");
    }

    private void deleteAllManualLocalMessages(ActionEvent event) {
        try {
            // The dialog shows the count of entries the log table reports as deleted.
            int counter = LogEntriesTableLogAppender.getLogTable().deleteAllManualLocalMessages();
            JOptionPane.showMessageDialog(parent, counter + "  manual log entries deleted from local data store");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Paints the map bean into an image of the bean's current size. An opaque background (alpha
     * 255) gives an RGB image; otherwise ARGB keeps transparency in the png. Graphics are disposed
     * before writing and the image is flushed even when the write fails.
     */
    private void createPngFileFromCurrentMapActionListener(ActionEvent event) {
        File file = askExportFile("png");
        if (file == null) return;
        BufferedMapBeanx mapBean = guiEnvironment.getExplorerMapBean();
        int height = mapBean.getHeight();
        int width = mapBean.getWidth();
        int imageType = (((Proj) mapBean.getProjection()).getBackgroundColor().getAlpha() == 255) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(width, height, imageType);
        try {
            Graphics g = image.createGraphics();
            try {
                mapBean.paint(g);
            } finally {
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
     * Encrypts the entered text with EncryptionUtils and copies the result to the clipboard; any
     * failure is rethrown unchecked.
     */
    private void encryptPasswordActionListener(ActionEvent event) {
        try {
            String password = JOptionPane.showInputDialog(parent, "Give password to encrypt");
            String encryptedPassword = EncryptionUtils.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
            ClipboardUtils.setText(encryptedPassword);
            JOptionPane.showMessageDialog(parent, "Encrypted password is copied to the clipboard");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each thread block is its running number, a colon, the thread's text, its frames joined with
     * a newline and "  at ", and a dashed separator. Join puts "at" only between frames, so the
     * first frame of each thread has no prefix.
     */
    private void threadDumpsToClipBoardActionListener(ActionEvent event) {
        try {
            try (StringWriter sw = new StringWriter()) {
                Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();
                int counter = 1;
                for (Map.Entry<Thread, StackTraceElement[]> e : traceMap.entrySet()) {
                    sw.write(Integer.toString(counter++));
                    sw.write(':');
                    sw.write(e.getKey().toString());
                    sw.write('\n');
                    sw.write(TextUtils.join(e.getValue(), "\n  at "));
                    sw.write('\n');
                    sw.write("------------------------------------------------------------------------------------------------------------");
                    sw.write('\n');
                }
                ClipboardUtils.setText(sw.toString());
            }
            JOptionPane.showMessageDialog(parent, "Thread dumps copied to the clipboard");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flushes before clearing so cached data is written first, then clears caches and trims
     * indices. Any blobs still referenced afterwards are reported as info; a data store error is
     * rethrown unchecked.
     */
    private void clearTimeSeriesMemoryCachesActionListener(final ActionEvent actionEvent) {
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
     * The water coach time is cleared before exit is called with RESTART.
     */
    private void restartActionListener(ActionEvent event) {
        VirtualTime.clearWaterCoachTime();
        environment.exit(RestartChoice.RESTART);
    }

    /**
     * askExportDir only returns an empty directory; export errors are logged, not shown.
     */
    private void exportDefaultConfigActionListener(ActionEvent event) {
        File directory = askExportDir();
        if (directory == null) return;
        try {
            environment.getDataStore().getConfig().exportDefaults(directory);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Calls the same exportDefaults with a zip file chosen by askExportFile, which never returns
     * an existing file.
     */
    private void exportDefaultConfigAsZipActionListener(ActionEvent event) {
        File file = askExportFile("zip");
        if (file == null) return;
        try {
            environment.getDataStore().getConfig().exportDefaults(file);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Exports the current warm states with the cold state config files, the default cold state
     * group and the module instance descriptors; errors are logged.
     */
    private void exportCurrentWarmStatesActionListener(ActionEvent event) {
        File directory = askExportDir();
        if (directory == null) return;
        try {
            DataStore dataStore = environment.getDataStore();
            RegionConfig regionConfig = environment.getRegionConfig();

            dataStore.getRuns().getWarmStates().exportCurrents(
                    directory,
                    dataStore.getConfig().getColdStatesConfigFiles(),
                    regionConfig.getColdStateGroups().getDefaultGroup(),
                    regionConfig.getModuleInstanceDescriptors());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Exports all warm states instead of only the current ones; unlike the current export, no
     * module instance descriptors are passed.
     */
    private void exportAllWarmStatesActionListener(ActionEvent event) {
        File directory = askExportDir();
        if (directory == null) return;
        try {
            DataStore dataStore = environment.getDataStore();
            RegionConfig regionConfig = environment.getRegionConfig();

            dataStore.getRuns().getWarmStates().exportAllStates(
                    directory,
                    dataStore.getConfig().getColdStatesConfigFiles(),
                    regionConfig.getColdStateGroups().getDefaultGroup());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void exportLocationSetsAsCsvFilesConfigActionListener(ActionEvent event) {
        File directory = askExportDir();
        if (directory == null) return;

        // Every available charset is offered with ISO-8859-1 preselected; cancelling the picker
        // ends the export before anything is written.
        Object[] charsets = Charset.availableCharsets().values().toArray();
        Charset defaultCharset = Charset.forName("ISO-8859-1");

        Charset charset = (Charset) JOptionPane.showInputDialog(
                parent,
                "Choose Charset",
                "Export Location Sets to Csv Files",
                JOptionPane.QUESTION_MESSAGE,
                null,
                charsets,
                defaultCharset);

        if (charset == null) return;

        environment.getDataStore().getConfig().exportLocationSetsAsCsvFiles(directory, charset, environment.getSystemTime());
    }

    /**
     * Export columns are prepared on the parameters before their attributes are read, and
     * exportAttributes then asks for the file and charset.
     */
    private void exportParametersAsCsvFilesConfigActionListener(ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionParameters parameters = regionConfig.getParameters();
        ParameterUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), parameters);
        exportAttributes(ParameterUtils.getAttributes(parameters), "parameters");
    }

    /**
     * Writes every row of ThresholdEvents as csv with each value in double quotes, preceded by a
     * header of column labels. A null value gives an empty pair of quotes, so a three-column row
     * with a null middle reads "a","","c". Any failure is logged and shown in a dialog, and the
     * end is logged in every case.
     */
    private void saveThresholdsCsvActionListener(ActionEvent event) {
        File file = askExportFile("thresholdEvents", "csv");
        if (file == null) return;
        ExtendedDataSource dataSource = environment.getDataStore().getDataSource();
        try {
            try (ExtendedConnection connection = dataSource.getConnection();
                 ExtendedStatement statement = connection.createStatement();
                 ExtendedResultSet resultSet = statement.executeQuery("SELECT * FROM ThresholdEvents")) {
                try (OutputStream os = FileUtils.newBufferedOutputStream(file);
                     PrintWriter writer = new PrintWriter(os, true)) {
                    final int columnCount = resultSet.getMetaData().getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        if (i > 0) {
                            writer.print("\",\"");
                        } else {
                            writer.print("\"");
                        }
                        writer.print(resultSet.getMetaData().getColumnLabel(i + 1));
                    }

                    // Timestamp columns use this pattern in the JVM's default time zone; every
                    // other column is printed with its object's text.
                    SimpleDateFormat timeSeriesFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                    writer.println("\"");
                    while (resultSet.next()) {
                        for (int i = 0; i < columnCount; i++) {
                            if (i > 0) {
                                writer.print("\",\"");
                            } else {
                                writer.print("\"");
                            }

                            if (resultSet.getMetaData().getColumnType(i + 1) == Types.TIMESTAMP) {
                                long value = resultSet.getTimeStampAsMillis(i + 1);
                                // wasNull is checked after the read, because a null timestamp
                                // comes back as a plain long.
                                if (!resultSet.wasNull()) {
                                    String formattedDate = timeSeriesFormat.format(value);
                                    writer.print(formattedDate);
                                }
                            } else {
                                Object value = resultSet.getObject(i + 1);
                                if (value != null) {
                                    writer.print(value);
                                }
                            }
                        }
                        writer.println("\"");
                    }
                }
            }
        } catch (Exception e) {
            log.error("Failed ", e);
            String errorMessage = "Failed, check log file for complete message: " + e.getMessage();
            final Frame parentFrame = WindowUtils.getParentFrame(popupMenu);
            JOptionPane.showMessageDialog(parentFrame, errorMessage, "error", JOptionPane.ERROR_MESSAGE);
        } finally {
            log.info("Saving thresholds ended");
        }
    }

    /**
     * Writes only visible modifiers that have at least one attribute modifier; the file name
     * defaults to locationAttributeModifiers.xml.
     */
    private void exportAllLocationAttributeModifiersActionListener(ActionEvent event) {
        File file = askExportFile("locationAttributeModifiers", "xml");
        if (file == null) return;
        List<ModifierDescriptor> visibleModifierDescriptors = new ArrayList<>();
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (!modifierDescriptor.isVisible()
                    || environment.getDataStore().getRuns().getAttributeModifiers().get(modifierDescriptor).length == 0)
                continue;
            visibleModifierDescriptors.add(modifierDescriptor);
        }
        ModifierDescriptor[] modifierDescriptors = ModifierDescriptor.clasz.newArrayFrom(visibleModifierDescriptors);
        try {
            new ModifiersWriter(modifierDescriptors, environment.getDataStore(), environment.getRegionConfig()).write(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes every visible modifier, with the file name defaulting to modifiers.xml; write
     * failures are rethrown unchecked.
     */
    private void exportAllModifiersActionListener(ActionEvent event) {
        File file = askExportFile("modifiers", "xml");
        if (file == null) return;
        List<ModifierDescriptor> visibleModifierDescriptors = new ArrayList<>();
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (!modifierDescriptor.isVisible()) continue;
            visibleModifierDescriptors.add(modifierDescriptor);
        }
        ModifierDescriptor[] modifierDescriptors = ModifierDescriptor.clasz.newArrayFrom(visibleModifierDescriptors);
        try {
            new ModifiersWriter(modifierDescriptors, environment.getDataStore(), environment.getRegionConfig()).write(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as the parameter export: columns are prepared on the qualifiers before their
     * attributes are read.
     */
    private void exportQualifiersAsCsvFilesConfigActionListener(ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionQualifiers qualifiers = regionConfig.getQualifiers();
        QualifierUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), qualifiers);
        exportAttributes(QualifierUtils.getAttributes(qualifiers), "qualifiers");
    }

    /**
     * Shared by the parameter and qualifier exports: asks for a csv file named after the kind,
     * then a charset with ISO-8859-1 preselected; cancelling either ends without writing.
     */
    private void exportAttributes(Attributes[] attributes, String name) {
        File file = askExportFile(name, "csv");
        if (file == null) return;

        Object[] charsets = Charset.availableCharsets().values().toArray();
        Charset defaultCharset = Charset.forName("ISO-8859-1");

        Charset charset = (Charset) JOptionPane.showInputDialog(
                parent,
                "Choose Charset",
                "Export to csv files",
                JOptionPane.QUESTION_MESSAGE,
                null,
                charsets,
                defaultCharset);

        if (charset == null) return;

        try {
            AttributeUtils.exportAsCsvFile(file, charset, environment.getRegionConfig().getAttributeDefs(), attributes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the irregular grids of the region locations as shape files in ISO-8859-1 into an
     * empty directory.
     */
    private void exportIrregularGridsToEsriShapeFilesConfigActionListener(ActionEvent event) {
        File dir = askExportDir();
        if (dir == null) return;
        Grids.exportToShapeFiles(
                environment.getRegionConfig().getLocations(),
                dir,
                Charset.forName("ISO-8859-1"),
                environment.getSystemTime());
    }

    /**
     * Builds an export of all available rating curve headers in GMT, using the config unit
     * conversions and a one-to-one id map, with missing values written as "NaN". The result is
     * written with the PI 1.12 rating curve serializer to RatingCurves.xml in the chosen empty
     * directory.
     */
    private void exportRatingCurvesActionListener(ActionEvent event) {
        File directory = askExportDir();
        if (directory == null) return;
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableRatingCurveHeaders();

            RegionConfig regionConfig = environment.getRegionConfig();
            UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
            OneToOneIdMap idMap = new OneToOneIdMap(
                    regionConfig.getLocations(),
                    regionConfig.getParameters(),
                    regionConfig.getQualifiers(),
                    false);
            TimeSeriesExportContent content = new TimeSeriesExportContent(
                    timeSeriesView,
                    headers,
                    TimeZoneUtils.GMT,
                    null,
                    unitConversions,
                    idMap,
                    Float.NaN,
                    "NaN",
                    false,
                    true,
                    Collections.EMPTY_MAP, FlagSourceColumn.NONE,
                    false);
            FileUtils.write(
                    new File(directory, "RatingCurves.xml"),
                    content,
                    new PiRatingCurveSerializer(PiVersion.VERSION_1_12));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same export setup as the rating curves, but for the lookup table headers, written with the
     * PI 1.23 table serializer to LookupTables.xml.
     */
    private void exportLookUpTablesActionListener(ActionEvent event) {
        File directory = askExportDir();
        if (directory == null) return;
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableLookupTableHeaders();

            RegionConfig regionConfig = environment.getRegionConfig();
            UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
            OneToOneIdMap idMap = new OneToOneIdMap(
                    regionConfig.getLocations(),
                    regionConfig.getParameters(),
                    regionConfig.getQualifiers(),
                    false);
            TimeSeriesExportContent content = new TimeSeriesExportContent(
                    timeSeriesView,
                    headers,
                    TimeZoneUtils.GMT,
                    null,
                    unitConversions,
                    idMap,
                    Float.NaN,
                    "NaN",
                    false,
                    true,
                    Collections.EMPTY_MAP, FlagSourceColumn.NONE,
                    false);
            FileUtils.write(
                    new File(directory, "LookupTables.xml"),
                    content,
                    new PiTableSerializer(PiVersion.VERSION_1_23));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void unBlobExternalTimeSeriesActionListener(ActionEvent event) {
        // With the default option type the dialog has Yes, No and Cancel; only Yes matches
        // OK_OPTION.
        if (JOptionPane.showConfirmDialog(parent,
                "All existing time series in the external database will be deleted!. Continue?"
        ) != JOptionPane.OK_OPTION) return;
        new Thread(this::unBlobExternalTimeSeriesRunnable, "_un-blobExternalTimeSeries").start();
    }

    /**
     * Copies time series from the blob store into the external tables on a background thread;
     * failures are rethrown and end that thread.
     */
    private void unBlobExternalTimeSeriesRunnable() {
        try {
            ExternalTablesToAndFromBlobsUtils.unblob(environment.getDataStore(), environment.getRegionConfig(), environment.getSession());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void blobExternalTimeSeriesActionListener(ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent,
                "All existing observations in the FEWS database will be deleted!. Continue?"
        ) != JOptionPane.OK_OPTION) return;
        new Thread(this::blobExternalTimeSeriesRunnable, "_blobExternalTimeSeries").start();
    }

    /**
     * Blobs manual edits first and then the rest of the external time series, both with no task
     * run and no module instance.
     */
    private void blobExternalTimeSeriesRunnable() {
        try {
            TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
            ExternalTablesToAndFromBlobsUtils.blobManualEdits(environment.getDataStore(), environment.getSession(), taskRunDescriptor, ModuleInstanceDescriptor.NONE);
            ExternalTablesToAndFromBlobsUtils.blob(environment.getDataStore(), environment.getSession(), taskRunDescriptor, ModuleInstanceDescriptor.NONE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void updateConfigInExternalDatabase(ActionEvent actionEvent) {
        new Thread(this::updateConfigInExternalDatabaseRunnable, "_updateConfigInExternalDatabase").start();
    }

    /**
     * Updates the config in the external database from the region config, a new time series view
     * and the time series groups.
     */
    private void updateConfigInExternalDatabaseRunnable() {
        try {
            DataStore dataStore = environment.getDataStore();
            ExternalTables externalTables = dataStore.getExternalTables();
            RegionConfig regionConfig = environment.getRegionConfig();
            TimeSeriesGroups groups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups();
            externalTables.updateConfig(regionConfig, environment.createTimeSeriesView(), groups);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The callback receives each task's workflow id as an Object and returns its encoded partition
     * sequence from the default config files.
     */
    private void updateEncodedPartitionSequencesScheduledTasks(ActionEvent actionEvent) {
        try {
            RegionConfig regionConfig = environment.getRegionConfig();
            ActiveConfigFiles activeConfigFiles = environment.getDataStore().getConfig().getDefaultConfigFiles();
            environment.getDataStore().getRuns().getTaskDescriptors().updateEncodedPartitionSequences(o ->
                    WorkflowFactory.getEncodedPartitionSequence(regionConfig, activeConfigFiles, ((String) o), Properties.NONE));
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Logs the encoded partition sequence of each visible workflow, computed the same way as for
     * the scheduled task update.
     */
    private void logEncodedPartitionSequencesVisibleWorkflows(ActionEvent actionEvent) {
        final RegionConfig regionConfig = environment.getRegionConfig();
        final ActiveConfigFiles activeConfigFiles = environment.getDataStore().getConfig().getDefaultConfigFiles();
        regionConfig.getWorkflowDescriptors().forEachWhere(a -> ((WorkflowDescriptor) a).isVisible(), a -> {
            WorkflowDescriptor workflow = ((WorkflowDescriptor) a);
            log.info(workflow.getId() + " encodedPartitionSequence:" + WorkflowFactory.getEncodedPartitionSequence(regionConfig, activeConfigFiles, workflow.getId(), Properties.NONE));
        });
    }

    private void cascadeDeleteConfigInExternalDatabase(ActionEvent actionEvent) {
        new Thread(this::cascadeDeleteConfigInExternalDatabaseRunnable, "_CascadeDeleteConfigInExternalDatabase").start();
    }

    /**
     * Collects orphan locations, parameters and module instances and the count of time series
     * attached to them. A warning is shown for each non-empty kind in that order, and cancelling
     * any one of them aborts before cascadeDeleteOrphans runs.
     */
    private void cascadeDeleteConfigInExternalDatabaseRunnable() {
        try {
            final ExternalTables externalTables = environment.getDataStore().getExternalTables();
            RegionConfig regionConfig = environment.getRegionConfig();
            HashSet<String> phantomLocations = new HashSet<>();
            HashSet<String> phantomParameters = new HashSet<>();
            HashSet<String> phantomModuleInstances = new HashSet<>();
            int count = externalTables.findOrphanTimeSeries(regionConfig, phantomLocations, phantomParameters, phantomModuleInstances);
            if (!showWarningTimeSeriesDeletion(phantomLocations, "locations", count)) return;
            if (!showWarningTimeSeriesDeletion(phantomParameters, "parameters", count)) return;
            if (!showWarningTimeSeriesDeletion(phantomModuleInstances, "moduleInstances", count)) return;
            externalTables.cascadeDeleteOrphans(regionConfig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An unknown workflow id gives false, as does a run permission the user lacks; the latter is
     * logged at debug level.
     */
    private boolean userHasRunWorkflowPermission(String workflowId) {
        boolean userHasRunWorkflowPermission = false;
        WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor != null) {
            String runPermission = workflowDescriptor.getRunPermission();
            userHasRunWorkflowPermission = Permissions.getInstance().hasPermission(runPermission);
            if (!userHasRunWorkflowPermission && log.isDebugEnabled()) {
                log.debug("User does not have permission " + runPermission + " for workflowId " + workflowId);
            }
        }
        return userHasRunWorkflowPermission;
    }

    /**
     * An empty set needs no warning and returns true. At most 20 names are listed: with 35 orphan
     * locations the text says 35 deleted locations and shows 20 of them, in HashSet order.
     */
    private boolean showWarningTimeSeriesDeletion(HashSet<String> objects, String objectName, int count) {
        if (objects.isEmpty()) return true;
        String[] strings = Clasz.strings.newArrayFrom(objects);
        String partial = TextUtils.join(Clasz.strings.copyOfArrayRange(strings, 0, Math.min(20, objects.size())), '\n');
        String message = "CONTINUE WILL DESTROY ATTACHED TIME SERIES";
        String detailedMessage = "ARE YOU SURE?\n" + count + " time series attached to " + objects.size() + " deleted " + objectName + '\n' + partial;
        int response = JOptionPane.showConfirmDialog(parent, detailedMessage, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        return response == JOptionPane.OK_OPTION;
    }

    /**
     * Asks for the vjdbc port with true; the returned port is not used here.
     */
    private void startVJdbcServerActionListener(ActionEvent event) {
        environment.getVJDBCPort(true);
    }

    /**
     * Runs synchronously on the calling thread, unlike most database actions.
     */
    private void showTimeSeriesStatistics(ActionEvent actionEvent) {
        new TimeSeriesStatistics(environment.getDataStore(), environment.getRegionConfig()).run();
    }

    /**
     * Parses the chosen file as coverage time series with an unknown geo datum and copies the
     * grids xml built from them to the clipboard, also showing it in a dialog.
     */
    private void copyGribGeometryToClipboard(ActionEvent event) {
        File file = askImportFile("Choose grib file");
        if (file == null) return;
        SimpleTimeSeriesContentHandler timeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
        timeSeriesContentHandler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
        timeSeriesContentHandler.setDefaultGeoDatum(GeoDatum.UNKNOWN);
        try {
            FileUtils.parse(file, new NetcdfGridDatasetTimeSeriesParser(), timeSeriesContentHandler);
            String gridsXml = Grids.getGridsXmlFromTimeSeries(timeSeriesContentHandler.getTimeSeriesArrays());
            ClipboardUtils.setText(gridsXml);
            JOptionPane.showMessageDialog(parent, gridsXml, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the cell centers of the quadrilateral grid to a csv with the same base name, e.g.
     * model.nc gives model.csv, and copies the grid geometry xml to the clipboard.
     */
    private void convertNetcdfCurvilinearGridCellCentersToCsvFile(ActionEvent event) {
        File file = askImportFile("Choose a netcdf file", "nc");
        if (file == null) return;
        File csvFile = FileUtils.getFileWithOtherExtension(file, "csv");
        try {
            Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(file);
            GeometryUtils.writeCellCentersToCsvFile(geometry, csvFile);
            String gridGeometryXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(gridGeometryXml);
            JOptionPane.showMessageDialog(parent,
                    "File written to " + csvFile + '\n' + "xml is copied to clipboard\n" + gridGeometryXml,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the grid geometry to a csv named with "-nodes", e.g. model.nc gives model-nodes.csv.
     */
    private void convertNetcdfUnstructuredGridNodesToCsvFile(ActionEvent event) {
        File file = askImportFile("Choose a netcdf file", "nc");
        if (file == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(file.getPath()) + "-nodes.csv");
        try {
            Geometry quadrilateralGridGeometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(file);
            Grids.exportToCsvFile(csvFile, quadrilateralGridGeometry);
            String gridGeometryXml = Grids.getGridGeometryXml(Collections.singletonList(quadrilateralGridGeometry), "unknown");
            ClipboardUtils.setText(gridGeometryXml);
            JOptionPane.showMessageDialog(parent,
                    "File written to " + csvFile + '\n' + "xml is copied to clipboard\n" + gridGeometryXml,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds cell contours with an unknown geo datum; a null geometry ends the action silently.
     * The shape file name adds "-contours", the same name the quadtree variant uses.
     */
    private void convertNetcdfUnstructuredGridCellContoursToShapeFile(ActionEvent event) {
        File file = askImportFile("Choose a netcdf file", "nc");
        if (file == null) return;
        File shapeFile = new File(FileUtils.getPathWithoutExt(file.getPath()) + "-contours.shp");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(file, GeoDatum.UNKNOWN);
            if (geometry == null) return;
            Grids.exportToShapeFile(shapeFile, geometry, DBaseUtils.DEFAULT_CHARSET);
            String gridGeometryXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(gridGeometryXml);
            JOptionPane.showMessageDialog(parent,
                    "File written to " + shapeFile + '\n' + "xml is copied to clipboard\n" + gridGeometryXml,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flow link points are read in GeoDatum.WGS_1984 and written to a "-flow-links" csv.
     */
    private void convertNetcdfUnstructuredGridFlowLinksToCsvFile(ActionEvent event) {
        File file = askImportFile("Choose a netcdf file", "nc");
        if (file == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(file.getPath()) + "-flow-links.csv");
        try {
            PointsGeometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(file, GeoDatum.WGS_1984);
            Grids.exportToCsvFile(csvFile, geometry);
            String gridGeometryXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(gridGeometryXml);
            JOptionPane.showMessageDialog(parent,
                    "File written to " + csvFile + '\n' + "xml is copied to clipboard\n" + gridGeometryXml,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the unstructured contour conversion except that the contours use
     * GeoDatum.RIJKS_DRIEHOEKSTELSEL.
     */
    private void convertNetcdfQuadTreeGridCellContoursToShapeFile(ActionEvent event) {
        File file = askImportFile("Choose a netcdf file", "nc");
        if (file == null) return;
        File shapeFile = new File(FileUtils.getPathWithoutExt(file.getPath()) + "-contours.shp");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(file, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            if (geometry == null) return;
            Grids.exportToShapeFile(shapeFile, geometry, DBaseUtils.DEFAULT_CHARSET);
            String gridGeometryXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(gridGeometryXml);
            JOptionPane.showMessageDialog(parent,
                    "File written to " + shapeFile + '\n' + "xml is copied to clipboard\n" + gridGeometryXml,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the unstructured flow link conversion except that the points use
     * GeoDatum.RIJKS_DRIEHOEKSTELSEL.
     */
    private void convertNetcdfQuadTreeGridFlowLinksToCsvFile(ActionEvent event) {
        File file = askImportFile("Choose a netcdf file", "nc");
        if (file == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(file.getPath()) + "-flow-links.csv");
        try {
            PointsGeometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(file, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            Grids.exportToCsvFile(csvFile, geometry);
            String gridGeometryXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(gridGeometryXml);
            JOptionPane.showMessageDialog(parent,
                    "File written to " + csvFile + '\n' + "xml is copied to clipboard\n" + gridGeometryXml,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exports only the station name, x and y variables to a "-stations" csv.
     */
    private void convert3DiStationsToCsvFile(ActionEvent event) {
        File file = askImportFile("Choose a 3Di netcdf his file", "nc");
        if (file == null) return;
        File csvFile = new File(FileUtils.getPathWithoutExt(file.getPath()) + "-stations.csv");
        try {
            NetcdfToCsvUtils.exportToCsv(file, csvFile,
                    new String[]{"station_name", "station_x_coordinate", "station_y_coordinate"});
            JOptionPane.showMessageDialog(parent, "File written to " + csvFile, "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The config's packDbfFiles runs on its own thread, outside the shared job guard.
     */
    private void packDbfFiles(ActionEvent actionEvent) {
        new Thread(environment.getDataStore().getConfig()::packDbfFiles, "_Pack dbf files").start();
    }

    private void exportDbfAsCsvActionListener(ActionEvent event) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        new Thread(() -> environment.getDataStore().getConfig().exportDbfAsCsv(exportDir), "_Export dbf as csv").start();
    }

    /**
     * Chooses one or more files, takes the geo datum from a .prj next to the first file or else
     * from a sorted list of datum names and EPSG codes, then asks for the scale factor, value
     * resolution, output file and size limit. Cancelling any step ends the action before the
     * background conversion starts.
     */
    private void convertAsciiGridFilesToCoverageTileArchive(ActionEvent event) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(currentConvertDir);
        fileChooser.setDialogTitle("Select one or more ascii grid files");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        currentConvertDir = fileChooser.getCurrentDirectory();
        File[] ascFiles = fileChooser.getSelectedFiles();
        if (ascFiles.length == 0) return;
        File prjFile = FileUtils.getFileWithOtherExtension(ascFiles[0], "prj");
        GeoDatum geoDatum;
        if (prjFile.exists()) {
            try {
                geoDatum = WktGeoToolsGeoDatums.get(FileUtils.readText(prjFile), null);
            } catch (IOException e) {
                log.error(e.getMessage());
                return;
            }
        } else {
            String[] values = Clasz.strings.join(Clasz.strings.newArrayFromMapped(GeoDatum.getAll(), GeoDatum::getName), EpsgGeoToolsGeoDatums.getAllEpsgCodes());
            Arrays.sort(values);
            String entry = (String) JOptionPane.showInputDialog(parent, "Select geo datum", "Select", JOptionPane.QUESTION_MESSAGE, null, values, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            if (entry == null) return;
            geoDatum = GeoDatum.get(entry);
        }
        // askPositiveNumber gives NaN on cancel, which survives the cast to float, so the NaN
        // check still works.
        float scaleFactor = (float) askPositiveNumber("Specify 0.01 to convert from cm to m", "Scale factor", 1);
        if (Float.isNaN(scaleFactor)) return;
        float valueResolution = (float) askPositiveNumber("Specify 0.02 to use an accuracy of 2 cm for the elevation", "Value resolution", 0.01);
        if (Double.isNaN(valueResolution)) return;
        File ctaFile = askExportFile(FileUtils.getNameWithoutExt(ascFiles[0]), "cta");
        if (ctaFile == null) return;
        // megabytes to bytes
        double maxSize = askPositiveNumber("Maximum size per output file (MB)", "Split output cta files", 2000) * 1048576.0;
        if (Double.isNaN(maxSize)) return;
        new Thread(() -> convertAsciiGridFilesToCoverageTileArchiveRunnable(valueResolution, geoDatum, scaleFactor, ascFiles, ctaFile, (long) maxSize),
                "_Convert asc to cta").start();
    }

    /**
     * The value resolution is set before the tiles are created, and the tiler is closed by
     * try-with-resources even when writing fails; errors are logged.
     */
    private static void convertAsciiGridFilesToCoverageTileArchiveRunnable(
            float valueResolution, GeoDatum geoDatum, float scaleFactor, File[] ascFiles, File ctaFile, long maxSize) {
        try {
            try (CoverageTiler coverageTiler = new CoverageTiler()) {
                coverageTiler.setValueResolution(valueResolution);
                coverageTiler.createTiles(geoDatum, scaleFactor, ascFiles);
                coverageTiler.writeToFiles(ctaFile, maxSize);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * The file is read once with WGS 1984 to get its header bytes, points and shape type. When the
     * header text equals the expected 1936 datum label, the points are read again with
     * CorruptOsgb1936SllPoint.GEO_DATUM and converted to WGS 1984. An existing shp file stops the
     * action before anything is written.
     */
    private void convertSllToShp(ActionEvent event) {
        File sllFile = askImportFile("Select a sll file", "sll");
        if (sllFile == null) return;
        try {
            GeoMultiPoints geoPoints;
            ShapeFileType type;
            boolean osgb36;
            try (final ShapeFileReader reader = new ShapeFileReader(sllFile, GeoDatum.WGS_1984, true)) {
                osgb36 = new String(reader.getAdditionalHeaderBytes()).equals("Ordnance Survey Great Britain 1936");
                geoPoints = reader.readAll();
                type = reader.getType();
            }
            if (osgb36) {
                try (final ShapeFileReader reader = new ShapeFileReader(sllFile, CorruptOsgb1936SllPoint.GEO_DATUM, true)) {
                    geoPoints = reader.readAll().convert(GeoDatum.WGS_1984);
                }
            }

            File shpFile = FileUtils.getFileWithOtherExtension(sllFile, "shp");
            File shxFile = FileUtils.getFileWithOtherExtension(sllFile, "shx");

            if (shpFile.exists()) {
                JOptionPane.showMessageDialog(parent, "Shape file already exists", "INFO", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The same points are written twice, to shp and to shx, differing only in the third
            // constructor argument.
            try (ShapeFileWriter writer = new ShapeFileWriter(shpFile, type, false, false, Clasz.bytes.emptyArray())) {
                writer.write(geoPoints);
            }

            try (ShapeFileWriter writer = new ShapeFileWriter(shxFile, type, true, false, Clasz.bytes.emptyArray())) {
                writer.write(geoPoints);
            }

            File dbfFile = FileUtils.getFileWithOtherExtension(sllFile, "dbf");
            // An existing dbf is kept. Otherwise one numeric INDEX column of width 10 with no
            // decimals is written, with one row per point, each holding Integer.MIN_VALUE.
            if (!dbfFile.exists()) {
                try (DBaseFileWriter dbfWriter = new DBaseFileWriter(dbfFile, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
                    dbfWriter.setRows(geoPoints.size());
                    DBaseColumn indexColumn = dbfWriter.addNumericColumn("INDEX", 10, 0);
                    dbfWriter.writeHeader();
                    for (int i = 0, n = geoPoints.size(); i < n; i++) {
                        dbfWriter.setInteger(indexColumn, i, Integer.MIN_VALUE);
                        dbfWriter.writeRow();
                    }
                    dbfWriter.writeEndOfFileMark();
                }
            }
            JOptionPane.showMessageDialog(parent, "The created shp file not equals the original shp file\nThe generated shp is converted to lat/long and details < 5 meter are lost", "WARNING", JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The csv gets the input file's base name; a read or write error is logged and shown.
     */
    private void convertDbfDbzToCsv(ActionEvent event) {
        File inputFile = askImportFile("Select a dbf/dbz file", "dbf", "dbz");
        if (inputFile == null) return;
        try {
            DBaseUtils.convertDBaseToCsv(inputFile, FileUtils.getFileWithOtherExtension(inputFile, "csv"));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Repeats until a positive number is entered; text that does not parse becomes -1 and so
     * prompts again, as does 0. For example "abc" or "0" prompt again, "0.5" returns 0.5, and
     * cancel returns NaN.
     */
    private double askPositiveNumber(String message, String title, double defaultValue) {
        while (true) {
            String entry = (String) JOptionPane.showInputDialog(
                    parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null,
                    TextUtils.format(defaultValue, TextUtils.getDecimalSeparator(), 0, 10, new char[20]));
            if (entry == null) return Double.NaN;
            double number = TextUtils.tryParseDouble(entry, TextUtils.getDecimalSeparator(), -1);
            if (number > 0) return number;
        }
    }

    /**
     * Does nothing when no local task dispatcher exists; otherwise running and pending local runs
     * are terminated.
     */
    private void terminateLocalTaskRunsActionListener(ActionEvent event) {
        LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
        if (localTaskDispatcher == null) return;
        localTaskDispatcher.terminateRunningAndPending();
    }

    /**
     * The dialog starts at the current virtual time with a one-minute step. Apply switches water
     * coach mode on, then sets the water coach time and the system time to the chosen time, in
     * that order.
     */
    private void setWaterCoachWallClockTimeActionListener(ActionEvent e) {
        DateTimeSelectDialog dialog = new DateTimeSelectDialog(parent, SimpleEquidistantTimeStep.MINUTE, environment.getDateFormat(), environment.getDateFormat().getTimeZone());
        dialog.setApplyListener(a -> {
            environment.setWaterCoachMode(true);
            VirtualTime.setWaterCoachTime(dialog.getTime());
            environment.setSystemTime(dialog.getTime());
        });
        dialog.setTime(VirtualTime.currentTimeMillis());
        dialog.setTitle("Water coach wall clock time");
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    private void selectByAttributesActionListener(ActionEvent e) {
        // Only one attribute panel may run; the selection is handed over after the plugin is
        // launched.
        if (FewsInstance.getLauncher().getRunningPlugin(AttributePanel.class) != null) return;
        AttributePanel plugin = new AttributePanel();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(plugin, null, "Attributes", plugin.getIcon(), true);
        plugin.setFewsExplorerSelection(environment.getSelection());
    }

    /**
     * Searches the chosen directory tree. All .fi files are converted first, each to a .xml with
     * the same base name. Then each .bin with a same-named .xml is handled by convertBinToXml,
     * which reads that .xml: for a.fi and a.bin, the first pass writes a.xml and the second reads
     * a.xml and writes a.bin.xml.
     */
    private void convertFiAndBinToXml(ActionEvent actionEvent) {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(currentConvertDir);
        fileChooser.setDialogTitle("Choose directory with FI and BIN files");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        currentConvertDir = fileChooser.getCurrentDirectory();
        File dir = fileChooser.getSelectedFile();
        for (File fiFilename : FileUtils.searchDirectoryStructure(dir, FileUtils.getExtFilter("fi"))) {
            File xmlFiFilename = FileUtils.getFileWithOtherExtension(fiFilename, "xml");
            convertFiToXml(fiFilename, xmlFiFilename);
        }
        for (File binFilename : FileUtils.searchDirectoryStructure(dir, FileUtils.getExtFilter("bin"))) {
            File binXmlFiFilename = FileUtils.getFileWithOtherExtension(binFilename, "xml");
            if (binXmlFiFilename.exists()) {
                convertBinToXml(binFilename);
            }
        }
    }

    /**
     * Decodes the fast infoset input and writes it as xml indented by 4 spaces. The output stream
     * is tied to a Transaction that is committed only after transform returns; any error is
     * logged.
     */
    private static void convertFiToXml(File fiFilename, File xmlFiFilename) {
        log.info("Convert " + fiFilename);

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try (Transaction tx = new Transaction()) {
                try (InputStream inputStream = FileUtils.newBufferedInputStream(fiFilename)) {
                    try (OutputStream outputStream = FileUtils.newBufferedOutputStream(xmlFiFilename, tx)) {
                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                        transformer.transform(new FastInfosetSource(inputStream), new StreamResult(outputStream));
                        tx.commit();
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Reads the PI time series from the same-named .xml and writes them with the PI 1.14
     * serializer to .bin.xml, in the time zone the parser found.
     */
    private static void convertBinToXml(File binFilename) {
        log.info("Convert " + binFilename);

        File xmlFilename = FileUtils.getFileWithOtherExtension(binFilename, "xml");
        File binXmlFilename = FileUtils.getFileWithOtherExtension(binFilename, "bin.xml");

        try {
            PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();
            TimeSeriesUtils.read(xmlFilename, timeSeriesParser).write(
                    binXmlFilename,
                    new PiTimeSeriesSerializer(PiVersion.VERSION_1_14),
                    timeSeriesParser.getTimeZone());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Repeats the save dialog until it is cancelled or an empty directory is chosen. A missing
     * directory is created with mkdir, one level only; a file, a directory that cannot be created
     * or a non-empty directory shows a message and asks again.
     */
    private File askExportDir() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle("Choose an export dir");
        fileChooser.setAcceptAllFileFilterUsed(false);
        while (fileChooser.showSaveDialog(parent) != JFileChooser.CANCEL_OPTION) {
            final File directory = fileChooser.getSelectedFile();
            if (directory == null) return null;
            if (!directory.exists() && !directory.mkdir()) {
                JOptionPane.showMessageDialog(parent, "Can not create dir " + directory);
            } else if (!directory.isDirectory()) {
                JOptionPane.showMessageDialog(parent, "Selected file is not a directory " + directory);
            } else {
                assert directory.listFiles() != null;
                if (directory.listFiles().length == 0) return directory;
                JOptionPane.showMessageDialog(parent, "Selected dir is not empty " + directory);
            }
        }
        return null;
    }

    private File askExportFile(String extension) {
        return askExportFile(null, extension);
    }

    private File askExportFile(String fileName, String extension) {
        return getFileToSave(parent, "Choose an export file", fileName, extension);
    }

    /**
     * The suggested name, if any, is placed in the region dir. The chosen file goes through
     * getFileWithOtherExtension with the required extension before the existence check, so the
     * check applies to the name actually returned; a directory or an existing file shows a message
     * and the dialog opens again.
     */
    private static File getFileToSave(Component parent, String title, String fileName, String extension) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(new SimpleFileFilter(extension));
        if (fileName != null) {
            fileChooser.setSelectedFile(new File(FewsInstance.getRegionDir(), fileName + '.' + extension));
        }
        while (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file == null) return null;
            if (file.isDirectory()) {
                JOptionPane.showMessageDialog(parent, "Selected file is a directory " + file);
            } else {
                file = FileUtils.getFileWithOtherExtension(file, extension);
                if (!file.exists()) return file;
                JOptionPane.showMessageDialog(parent, "File already exists " + file);
            }
        }
        return null;
    }

    /**
     * Shows a progress note while the chooser is built. The first filter is the default and one
     * whose first extension equals the given extension replaces it. The listener is added after
     * the filters are set, so the initial setup triggers no renaming.
     */
    private static File getFileOrDirectoryToSave(Component parent, String title, String baseName, String extension, SimpleFileFilter[] fileFilters) {
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(parent, "FEWS");
        progressMonitor.setIndeterminate(true);
        progressMonitor.setNote("Load File Dialog");
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(false);
        progressMonitor.setFocusable(false);
        progressMonitor.show();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(fileFilters[0]);
        for (SimpleFileFilter fileFilter : fileFilters) {
            fileChooser.addChoosableFileFilter(fileFilter);
            if (fileFilter.getExtension(0).equals(extension))
                fileChooser.setFileFilter(fileFilter); // select current filter
        }
        // When the user switches filter, the old filter's extension is stripped if the name has
        // it, the new one is appended, and a counter is inserted until the name is free:
        // local.derby switched to fdb becomes local.fdb, or local0.fdb, local1.fdb if those exist.
        fileChooser.addPropertyChangeListener(event -> {
            if (!JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(event.getPropertyName())) return;
            JFileChooser sourceFileChooser = (JFileChooser) event.getSource();
            SimpleFileFilter oldFF = (SimpleFileFilter) event.getOldValue();
            SimpleFileFilter newFF = (SimpleFileFilter) event.getNewValue();
            File oldFile = fileChooser.getSelectedFile();
            if (oldFile == null) {
                // With no selected file the typed name is read from a BasicFileChooserUI; with any
                // other UI the rename is skipped.
                if (!(fileChooser.getUI() instanceof BasicFileChooserUI)) return;
                BasicFileChooserUI basicFileChooserUI = (BasicFileChooserUI) fileChooser.getUI();
                String oldFileName = basicFileChooserUI.getFileName();
                oldFile = new File(fileChooser.getCurrentDirectory(), oldFileName);
            }
            File newFile = oldFile;
            if (oldFF != null) {
                String oldExtension = FileUtils.getFileExt(oldFile);
                if (oldFF.getExtension(0).equals(oldExtension)) {
                    newFile = new File(FileUtils.getPathWithoutExt(newFile.getPath()));
                }
            }
            if (newFF != null) {
                String rootName = newFile.getPath();
                String extension1 = '.' + newFF.getExtension(0);
                newFile = new File(rootName + extension1);
                int counter = 0;
                while (newFile.exists()) newFile = new File(rootName + counter++ + extension1);
            }
            if (!newFile.equals(oldFile)) sourceFileChooser.setSelectedFile(newFile);
        });
        if (baseName != null) {
            fileChooser.setSelectedFile(new File(FewsInstance.getRegionDir(), baseName + '.' + extension));
        }
        progressMonitor.close();
        if (fileChooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
        File file = fileChooser.getSelectedFile();
        if (file == null) return null;
        // Each filter that accepts the file gives it that filter's extension, and an existing file
        // only triggers a warning.
        for (SimpleFileFilter fileFilter : fileFilters) {
            if (!fileFilter.accept(file)) continue;
            file = FileUtils.getFileWithOtherExtension(file, fileFilter.getExtension(0));
            if (file.exists()) {
                JOptionPane.showMessageDialog(parent, "File already exists " + file); // warn only, the file is still returned
            }
        }
        return file;
    }

    /**
     * With extensions, their filter is the default and an all-files filter is offered as well;
     * cancel gives null.
     */
    private File askImportFile(String title, String... extensions) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle(title);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (extensions != null && extensions.length > 0) {
            fileChooser.setFileFilter(new SimpleFileFilter(extensions, null));
            fileChooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{"*"}, "All files (*.*)"));
        }
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file != null) return file;
        }
        return null;
    }

    /**
     * Stops the three background threads before tearing down the menu. The key dispatcher is
     * removed only if it was installed.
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
     * With all three flags off the plain name is returned. Otherwise the shown parts are joined
     * with ';': id A, name B and description C with all flags on give "A;B;C". A name equal to the
     * id is dropped when ids and names are both shown, so "H1" and "H1" give "H1", and a
     * description equal to the name is dropped when names are shown.
     */
    public String getIdNameDescription(final String id, final String name, final String description) {
        if (!idsVisible && !namesVisible && !descriptionsVisible) {
            return name;
        } else {
            ArrayList<String> elements = new ArrayList<>(3);
            if (idsVisible && id != null) {
                elements.add(id);
            }
            boolean nameIsId = idsVisible && namesVisible && name != null && name.equals(id);
            if (namesVisible && !nameIsId) {
                elements.add(name);
            }
            boolean descriptionIsName = descriptionsVisible & namesVisible && description != null && description.equals(name);
            if (descriptionsVisible && description != null && !descriptionIsName) {
                elements.add(description);
            }
            return TextUtils.join(elements.toArray(), ';');
        }
    }

    /**
     * Repeats while the user answers Yes: finds the deepest component under the mouse, prints its
     * first action listener to standard output and shows the fields that hold it up the hierarchy.
     * No window under the mouse ends the loop.
     */
    private void showComponentUnderMouse(ActionEvent actionEvent) {
        Component component;
        do {
            component = findComponentUnderMouse();
            if (component == null) return;
            printListener(component);
        } while (JOptionPane.showConfirmDialog(parent, getHierarchy(component),
                "Press OK for next mouse click", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION);
    }

    /**
     * Walks up from the component; at a popup menu it jumps to the invoker, so the walk crosses
     * into the component that opened the popup. Each ancestor is searched for fields holding the
     * component or any ancestor visited below it, and each match is one "class.field" line.
     */
    private static String getHierarchy(Component component) {
        ArrayList<String> locations = new ArrayList<>();
        List<Object> visited = new ArrayList<>();
        visited.add(component);
        Container parent = component.getParent();
        while (parent != null) {
            findFields(parent, visited, locations);
            visited.add(parent);
            if (parent instanceof JPopupMenu) parent = (Container) ((JPopupMenu) parent).getInvoker();
            else parent = parent.getParent();
        }
        return TextUtils.join(locations, '\n');
    }

    /**
     * Lists the instance fields of container that hold any object in search, by identity. Only
     * classes under nl.ixvodex are inspected, but the superclass chain is followed past other
     * classes. The first field found is also copied to the clipboard.
     */
    public static void findFields(Object container, List<Object> search, List<String> locations) {
        // The class chain is walked again for each searched object, and fields are compared by
        // identity, not equals. Because getHierarchy passes the same locations list to every call,
        // only the very first match of the whole walk goes to the clipboard.
        for (Object obj : search) {
            Class<?> clasz = container.getClass();
            do {
                // In a do-while, continue jumps to the loop condition, so classes outside the
                // application package are skipped while their superclasses are still visited.
                if (!clasz.getName().startsWith("nl.ixvodex")) {
                    clasz = clasz.getSuperclass();
                    continue;
                }
                for (Field field : clasz.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    // setAccessible lets private fields be read; an IllegalAccessException skips
                    // only that field.
                    field.setAccessible(true);
                    try {
                        if (field.get(container) == obj) {
                            locations.add(field.getDeclaringClass().getName() + '.' + field.getName());
                            if (locations.size() == 1) {
                                ClipboardUtils.setText(field.getDeclaringClass().getName() + '.' + field.getName());
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // do not add the field if not accessible
                    }
                }
                clasz = clasz.getSuperclass();
            } while (clasz != null);
        }
    }

    /**
     * Only the first action listener is printed. A decorated listener prints its recorded stack
     * trace, reduced to nl.ixvodex frames outside nl.ixvodex.util.swing. A plain listener prints
     * its toString.
     */
    public static void printListener(Object object) {
        // Output goes to standard output, not the log. Non-buttons and buttons without listeners
        // print nothing.
        if (!(object instanceof AbstractButton)) return;
        ActionListener[] actionListeners = ((AbstractButton) object).getActionListeners();
        if (actionListeners.length == 0) return;
        ActionListener actionListener = actionListeners[0];
        if (!(actionListener instanceof ActionListenerDecorator)) {
            System.out.println("ACTION LISTENER");
            System.out.println(actionListener);
            return;
        }
        StackTraceElement[] stackTrace = ((ActionListenerDecorator) actionListener).getStackTrace();
        // A decorator without a recorded stack trace prints nothing.
        if (stackTrace == null) return;
        System.out.println("ACTION LISTENER");
        System.out.println(TextUtils.join(filterStackTrace(stackTrace), "\n "));
    }

    /**
     * Keeps the frames whose class name starts with the application package and not its swing
     * utility package, in their original order.
     */
    private static StackTraceElement[] filterStackTrace(StackTraceElement[] stackTraceElements) {
        List<StackTraceElement> stackTrace = new ArrayList<>();
        for (StackTraceElement element : stackTraceElements) {
            if (element.getClassName().startsWith("nl.ixvodex") && !element.getClassName().startsWith("nl.ixvodex.util.swing")) {
                stackTrace.add(element);
            }
        }
        return Clasz.stackTraceElements.newArrayFrom(stackTrace);
    }

    /**
     * The pointer's screen position is converted into the window's coordinates before the deepest
     * component at that point is looked up.
     */
    private static Component findComponentUnderMouse() {
        final Window window = findWindow();
        if (window == null) return null;
        final Point location = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(location, window);
        return SwingUtilities.getDeepestComponentAt(window, (int) location.getX(), (int) location.getY());
    }

    /**
     * Returns the first window in Window.getWindows whose area, child components included,
     * contains the mouse; when windows overlap the first one listed wins.
     */
    private static Window findWindow() {
        for (Window w : Window.getWindows()) {
            if (w.getMousePosition(true) != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * Stops any running search before starting a new one. Each table's ids go into its own set and
     * then into one global set. When an id is already global, tables read earlier are searched for
     * it; entries for tables not yet read are still null and skipped, as is the current table.
     */
    private void searchForDuplicateGlobalRowIds() {
        ThreadUtils.stop(searchForDuplicateGlobalRowIdsThread);
        final RowIdSet globalRowIds = new RowIdSet();
        final RowIdSet[] tableGlobalRowIds = new RowIdSet[FewsSqlUtils.ALL_TABLES.size()];
        searchForDuplicateGlobalRowIdsThread = new Thread(() -> {
            try {
                for (int i = 0; i < tableGlobalRowIds.length; i++) {
                    String tableName = FewsSqlUtils.ALL_TABLES.get(i);
                    tableGlobalRowIds[i] = searchForDuplicateGlobalRowIds(tableName);
                    tableGlobalRowIds[i].forEach((LongConsumer) globalRowId -> {
                        try {
                            globalRowIds.extend(globalRowId);
                        } catch (DuplicateException de) {
                            for (int b = 0; b < tableGlobalRowIds.length; b++) {
                                if (tableGlobalRowIds[b] == null) continue;
                                String duplicateTableName = FewsSqlUtils.ALL_TABLES.get(b);
                                if (duplicateTableName == tableName) continue;
                                if (tableGlobalRowIds[b].contains(globalRowId)) {
                                    // For id 42 in table A and later in table B, extending the
                                    // global set with B's 42 throws, A's set contains it, and the
                                    // log names B and A.
                                    log.error(globalRowId + " exist in table " + tableName + " and " + duplicateTableName);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }, "_searchForDuplicateGlobalRowIdsThread");
        searchForDuplicateGlobalRowIdsThread.start();
    }

    /**
     * A missing table yields an empty set. Duplicates within one table are logged here and the id
     * is stored once, so they do not reach the cross-table check in the caller.
     */
    private RowIdSet searchForDuplicateGlobalRowIds(final String tableName) throws Exception {
        ExtendedDataSource dataSource = environment.getDataSource();
        RowIdSet globalRowIds = new RowIdSet();
        if (!dataSource.tableExists(tableName)) return globalRowIds;
        log.info("Start searching for duplicate global row ids for " + tableName);
        dataSource.executeQuery("SELECT globalRowId FROM " + tableName, r -> ((ExtendedResultSet) r).forEach(() -> {
            long globalRowId = ((ExtendedResultSet) r).getLong("globalRowId");
            try {
                globalRowIds.extend(globalRowId);
            } catch (DuplicateException e) {
                log.error("Duplicate global row id " + globalRowId + " in " + tableName + " table");
            }
        }));
        return globalRowIds;
    }

}
