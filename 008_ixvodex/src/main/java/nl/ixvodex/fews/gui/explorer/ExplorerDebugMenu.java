/*
 * Builds the developer popup menu of the explorer and runs the action chosen from it. If the
 * "debug" task descriptor names a permission and the user lacks it, the menu is left empty.
 * Otherwise init fills the popup with its items and submenus, each bound to one handler below.
 * Long jobs run on named background threads; those held in currentTaskThread, replicateThread and
 * searchForDuplicateGlobalRowIdsThread are checked before a new job starts and stopped by dispose.
 * The id, name and description checkboxes set flags that other explorer code reads back through
 * getIdNameDescription and the getters.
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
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
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.tables.ConstraintValidator;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.TasksTable;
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
import nl.ixvodex.fews.system.data.runs.SingleTask;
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
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.CollectionUtils;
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
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.io.Serializer;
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
 * Debug menu for various experimental, test en debug functioneality.<br>
 * This debug menu is activated for any user having the debug user access
 * permission
 */
@SuppressWarnings({"UseOfSystemOutOrSystemErr", "ResultOfMethodCallIgnored"})

public class ExplorerDebugMenu implements Disposable {
	// One static logger, shared by the instance handlers and the static helpers such as
	// replicateDatabase and convertFiToXml.
	private static final Logger log = LogManager.getLogger();

	// The popup recomputes whether the 2019.02 blob conversion item is visible each time it opens,
	// because the data source and blob format can change after init. The item is shown only when
	// the data source is not embedded, the time series blobs support the segmented and gz format,
	// and the data source is its own local source.
	private final JPopupMenuPlus popupMenu = new JPopupMenuPlus() {
		@Override protected void showAsPopupMenu(final int x, final int y) {
 			final ExtendedDataSource dataSource = environment.getDataSource();
			// All three conditions must hold; if any one fails the item is hidden for this opening
			// of the popup.
			convertTo201902MenuItem.setVisible(!environment.getDataStore().getDataSource().isEmbedded() &&
					environment.getDataStore().getRuns().getTimeSeriesBlobs().isSegmentedBlobAndGzSupported() &&
					dataSource.getLocal() == dataSource);
			super.showAsPopupMenu(x, y);
		}
	};
	private final JFrame parent;
	private final FewsExplorerEnvironment environment;
	private final FewsExplorerGuiEnvironment guiEnvironment;
	// Permission from the "debug" explorer task descriptor; null means no descriptor named one,
	// and userHasPermission then allows the menu.
	private final String requiredPermission;

	// Starts true to match the initial selection of the "names visible" checkbox made in init; ids
	// and descriptions start false for the same reason.
	private boolean namesVisible = true;
	private boolean idsVisible = false;
	private boolean descriptionsVisible = false;
	private boolean verboseLocationToolTipsVisible = false;

	// Folder the convert dialogs open in; each convert action that uses it stores the chooser's
	// last folder here, so the next dialog opens there.
	private File currentConvertDir = FewsInstance.getRegionDir();

	private final FewsExplorerPluginFrame workflowNavigator = null;
	// Slot for the one background task allowed at a time; ensureCurrentTaskFinished refuses a new
	// task while this thread is alive. It starts as ThreadUtils.DEAD_THREAD rather than null, so
	// isAlive() can be called without a null check.
	private Thread currentTaskThread = ThreadUtils.DEAD_THREAD;
	// The duplicate row id search has its own slot: a new search stops the previous one, and
	// dispose stops it too.
	private Thread searchForDuplicateGlobalRowIdsThread = ThreadUtils.DEAD_THREAD;

	// Set only when the show-component item is added, so dispose removes the dispatcher only if
	// one was registered.
	private KeyEventDispatcher keyEventDispatcher;
	// Assigned twice in init; the second assignment, the "debug logging enabled" checkbox, is the
	// one toggleDebugLogging updates.
	private JMenuItem debugLoggingMenuItem;
	// Created hidden in init; the popup's showAsPopupMenu override decides its visibility on each
	// opening.
	private JMenuItem convertTo201902MenuItem;

	// Reports the "names visible" checkbox state; getIdNameDescription combines it with the id and
	// description flags.
	public boolean isNamesVisible() {
		return namesVisible;
	}

	// Reports the "ids visible" checkbox state, set by idsVisibleActionListener.
	public boolean isIdsVisible() {
		return idsVisible;
	}

	// Reports the "verbose location tool tips" checkbox; changing it triggers no refresh, so the
	// new value is used by the next tool tip built.
	public boolean isVerboseLocationToolTipsVisible() {
		return verboseLocationToolTipsVisible;
	}

	// The permission must be resolved before init, because init checks it first and adds no items
	// without it.
	public ExplorerDebugMenu(final ExplorerTaskDescriptors descriptors, final JFrame parent, final FewsExplorerEnvironment environment, final FewsExplorerGuiEnvironment fewsExplorerGuiEnvironment) {
		this.parent = parent;
		this.environment = environment;
		this.guiEnvironment = fewsExplorerGuiEnvironment;
		requiredPermission = getRequiredPermission(descriptors);
		init();
	}

	// Returns the permission of the first descriptor whose text equals "debug", ignoring case;
	// later matches are not looked at. With no match it returns null, which userHasPermission
	// treats as access granted.
	private static String getRequiredPermission(final ExplorerTaskDescriptors explorerTaskDescriptors) {
		for (ExplorerTaskDescriptor descriptor : explorerTaskDescriptors.getExplorerTaskDescriptors()) {
			if ("debug".equalsIgnoreCase(descriptor.getText()))
				return descriptor.getPermission();
		}
		return null;
	}

	// Must run on the event dispatch thread, as the assert checks. Without permission it returns
	// before the invoker is set and before any item is added, so the popup stays empty; dispose
	// still works on it. Items appear in the order they are added here.
	private void init() {
		assert EventQueue.isDispatchThread();
		if (!userHasPermission())
			return;

		// The content pane becomes the invoker, which positions the popup; registerAsDebugMenu is
		// undone by unregisterAsDebugMenu in dispose.
		popupMenu.setInvoker(parent.getContentPane());
		popupMenu.registerAsDebugMenu();
		// The handlers for the first items live on the GUI environment; this class only binds them
		// to the menu.
		popupMenu.add("open most recent current forecast and adjust system time", guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
		popupMenu.add("open most recent forecast and adjust system time", guiEnvironment::openMostRecentForecastMenuItemListener);
		popupMenu.add("run last created task", this::runLastCreatedTaskActionListener);
		popupMenu.add("open last forecast for selection", guiEnvironment::openLastForecastForSelectionMenuItemListener);
		popupMenu.add("set system time to last available for selection",
				guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
		// The boolean argument creates a checkbox item with that initial selection; the values
		// here match the defaults of the visibility fields.
		popupMenu.add("save temporary time series", false,
				this::saveTemporaryTimeSeriesActionListeners);
		popupMenu.add("ids visible", false, this::idsVisibleActionListener);
		popupMenu.add("names visible", true, this::namesVisibleActionListener);
		popupMenu.add("descriptions visible", false, this::descriptionsVisibleActionListener);
		popupMenu.add("verbose location tool tips", false, this::verboseLocationToolTipsVisibleActionListener);
		popupMenu.add("clear time series caches", this::clearTimeSeriesCachesActionListener);
		popupMenu.add("run workflow test", this::runWorkflowTestRunActionListener);
		popupMenu.add("restart", this::restartActionListener);
		popupMenu.add("release plugin bin dirs", event -> BinDirClassLoader.closeAll());
		popupMenu.add("set water coach wall clock time", this::setWaterCoachWallClockTimeActionListener);
		popupMenu.add("select by attributes", this::selectByAttributesActionListener);

		// Deleting the local data store is offered only when the local data source is embedded;
		// the item is hidden otherwise.
		JMenuItem deleteLocalDataStoreMenuItem = popupMenu.add("delete local data store", guiEnvironment::deleteLocalDataStoreMenuItemListener);
		final ExtendedDataSource dataSource = environment.getDataSource();
		deleteLocalDataStoreMenuItem.setVisible(dataSource.getLocal().isEmbedded());
		popupMenu.add("acknowledge all", this::acknowledgeAllActionListener);
		popupMenu.add("open database viewer", ExplorerDebugMenu::openTimeSeriesTableViewerActionListenerActionListener);
		popupMenu.add("open workflow navigator", ExplorerDebugMenu::openWorkflowNavigatorActionListener);
		popupMenu.add("open tabular config files display", ExplorerDebugMenu::openTabularConfigFilesDisplayActionListener);
		popupMenu.add("start embedded vjdbc server", this::startVJdbcServerActionListener);
		// "shift F5" is the keyboard accelerator for this item.
		popupMenu.add("terminate local runs", "shift F5", this::terminateLocalTaskRunsActionListener);
		popupMenu.add("rollback modifier changes", event -> environment.askToKeepUncommittedModifierChanges(false));

		// Database actions are grouped in a submenu; some labels and items depend on whether the
		// data source is embedded.
		final JMenuPlus databaseMenu = popupMenu.addMenu("database");
		databaseMenu.add("log database table spaces", this::logDatabaseTableSpacesActionListener);
		// The label changes with the data source type; both labels run the same replicate handler.
		databaseMenu.add(dataSource.isEmbedded() ?
				"replicate database" : "replicate central database", this::replicate);
		databaseMenu.add("cancel replicate action", this::cancelReplicate);
		databaseMenu.add("show time series disk space statistics", this::showTimeSeriesStatistics);
		databaseMenu.add("show connections", this::logConnections);
		databaseMenu.add("show open files and sockets", ExplorerDebugMenu::logOpenFilesAndSockets);
		databaseMenu.add("log database info", this::logDatabaseInfo);
		databaseMenu.add("log time series blob id sequences", this::logTimeSeriesBlobIdSequences);
		databaseMenu.add("set minimal execution time before logging sql statements", this::setLogQueryMinimalExecutionMillisActionListener);
		databaseMenu.add("test all time series blobs for corruptions", this::testAllBlobsForCorruptionsActionListener);
		// Added hidden here; the popup's showAsPopupMenu override sets its visibility each time
		// the menu opens.
		convertTo201902MenuItem = databaseMenu.add("Convert all time series blobs to 2019.02 format (optimized for grids and improved compression)", this::convertBlobsTo201902Format);
		convertTo201902MenuItem.setVisible(false);

		// An embedded local store is validated, compacted and repaired; otherwise only the index
		// files are validated. Both labels call validateAndCompactIndices.
		databaseMenu.add(dataSource.getLocal().isEmbedded() ?
				"validate, compact and repair datastore index files" : "validate index files", event -> environment.validateAndCompactIndices());
		// Both labels exit the explorer with RestartChoice.REBUILD_INDICES_AND_CACHES; only the
		// wording differs for embedded and central stores.
		databaseMenu.add(dataSource.getLocal().isEmbedded() ?
				"rebuild datastore indices and cache files" : "redownload indices and delete cache files", event -> environment.exit(RestartChoice.REBUILD_INDICES_AND_CACHES));
		databaseMenu.add("rescan all database rows", event -> environment.rescanAll());
		databaseMenu.add("search for duplicate global row ids", event -> searchForDuplicateGlobalRowIds());
		databaseMenu.add("show sessions", this::logSessions);
		// Repair, rolling barrel, log entry and warm state deletion are offered only for an
		// embedded local store; constraint validation only for a central one.
		if (dataSource.getLocal().isEmbedded()) {
			databaseMenu.add("repair and defrag local datastore", this::repairAndDefragLocalDataStoreActionListener);
			databaseMenu.add("rolling barrel local data store", event -> environment.runRollingBarrelSoon());
			databaseMenu.add("delete all local manual log entries", this::deleteAllManualLocalMessages);
			databaseMenu.add("delete all warm states", this::deleteAllWarmStates);
		} else {
			databaseMenu.add("validate constraints central database", this::validateConstraintsCentralDatabase);
		}
		databaseMenu.add("delete childless task runs and childless single tasks", this::deleteChildlessTaskRunsAndChildlessSingleTasks);

		// The four mirror and config items exist only when the data store uses an external
		// historical time series table.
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
		// Synchronization validation is offered only when a synchronizer is present.
		if (environment.getSynchronizer() != null)
			databaseMenu.add("validate synchronization", event -> environment.getSynchronizer().startValidation());

		final JMenuPlus screenRecordingMenu = popupMenu.addMenu("screen recording");
		screenRecordingMenu.add("start/resume recording", this::startResumeRecordingActionListener);
		screenRecordingMenu.add("pause recording", this::pauseRecordingActionListener);
		screenRecordingMenu.add("stop recording", this::stopRecordingActionListener);

		final JMenuPlus convertMenu = popupMenu.addMenu("convert");
		convertMenu.add("*.FI and *.BIN to xml", this::convertFiAndBinToXml);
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
		// The certificate and shared modifier conversions are offered only to the SA client type.
		if (environment.getClientType() == ClientType.SA) {
			convertMenu.add("convert certificate file to clientConfig.keystore", this::convertCertificateToKeystoreFile);
			convertMenu.add("convert shared modifiers", this::convertSharedModifiers);
		}

		final JMenuPlus clipboardMenu = popupMenu.addMenu("clipboard");
		// The scale is copied as "1:" followed by the current map scale.
		clipboardMenu.add("copy current map scale", event -> ClipboardUtils.setText("1:" + guiEnvironment.getExplorerMapBean().getScale()));
		clipboardMenu.add("copy current map extent", this::copyCurrentMapExtentToClipboardActionListener);
		clipboardMenu.add("copy selected time series sets", this::copySelectedTimeSeriesSetsToClipboard);
		clipboardMenu.add("copy selected time series sets as display group", this::copySelectedTimeSeriesSetsAsDisplayGroupToClipboard);
		clipboardMenu.add("paste selected time series sets as filter", this::pasteSelectedTimeSeriesSetsFromClipboardAsFilter);
		clipboardMenu.add("copy grib geometry from file", this::copyGribGeometryToClipboard);
		clipboardMenu.add("encrypt password", this::encryptPasswordActionListener);
		clipboardMenu.add("thread dumps to clipboard", this::threadDumpsToClipBoardActionListener);

		final JMenuPlus exportMenu = popupMenu.addMenu("export");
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

		final JMenuPlus userSettingsMenu = popupMenu.addMenu("user settings");
		userSettingsMenu.add("reset user settings", this::resetUserSettingsActionListener);
		userSettingsMenu.add("import user settings from file", this::importUserSettingsActionListener);
		userSettingsMenu.add("export user settings to file", this::exportUserSettingsActionListener);

		// The time series status submenu is built only when the active explorer config sets
		// timeSeriesStatus to VALUE_1.
		if (environment.getActiveExplorerConfig().getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1) {
			final JMenuPlus timeSeriesStatusMenu = popupMenu.addMenu("time series status");
			// The checkbox flips the snapshot flag from its current value rather than from the
			// checkbox state, so the two stay in step only while nothing else changes the flag.
			debugLoggingMenuItem = timeSeriesStatusMenu.add("use database snapshot", environment.isDatabaseTimeSeriesSnapshotUsed(), event-> environment.setDatabaseTimeSeriesSnapshotUsed(!environment.isDatabaseTimeSeriesSnapshotUsed()));
			timeSeriesStatusMenu.add("load database snapshot", event -> environment.markTimeSeriesInfosDirty());
			timeSeriesStatusMenu.add("update database snapshot", this::updateDatabaseSnapshotActionListener);
		}

		popupMenu.add("open most recent running forecast and adjust system time", guiEnvironment::openMostRecentRunningForecastMenuItemListener);
		// The checkbox starts selected when the root log level is DEBUG; this item replaces the
		// snapshot item in debugLoggingMenuItem.
		debugLoggingMenuItem = popupMenu.add("debug logging enabled", LogUtils.getRootLevel() == Level.DEBUG, this::toggleDebugLogging);
		popupMenu.add("open region home", event -> ExceptionUtils.logOnError(() -> SwingUtils.openFolder(FewsInstance.getRegionDir())));
		// Must come after the other items so the show-component item, when added, sits at the end
		// of the popup.
		initShowComponentUnderMouseMenuItem();

		// Sets an empty border on the direct children of the popup only; items inside the submenus
		// keep their border.
		final Border menuItemBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		for (int i = 0; i < popupMenu.getComponentCount(); i++) {
			final Component component = popupMenu.getComponent(i);
			if (component instanceof JMenuItem)
				((JMenuItem) component).setBorder(menuItemBorder);
		}
	}

	// DEBUG becomes INFO and any other level becomes DEBUG, so from WARN one click gives DEBUG.
	// The checkbox is then set from the level actually in force rather than simply flipped.
	private void toggleDebugLogging(final ActionEvent event) {
		LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG ? Level.INFO : Level.DEBUG);
		debugLoggingMenuItem.setSelected(LogUtils.getRootLevel() == Level.DEBUG);
	}

	// The item and the PAUSE key are added only when FewsInstance is not loaded from a jar file.
	// The dispatcher is global: PAUSE is handled in every window and consumed by returning true,
	// while other keys are passed on.
	private void initShowComponentUnderMouseMenuItem() {
		if (SystemUtils.getJarFile(FewsInstance.class) != null)
			return;
		popupMenu.add("show component under mouse", "PAUSE", this::showComponentUnderMouse);
		keyEventDispatcher = event -> {
			if (event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_PAUSE) {
				showComponentUnderMouse(null);
				return true;
			}
			return false;
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
	}

	// Waits for initialization with a progress bar first, then checks the single task slot, so the
	// snapshot update never runs next to another debug task.
	private void updateDatabaseSnapshotActionListener(final ActionEvent event) {
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, parent, true, true))
			return;
		if (!ensureCurrentTaskFinished())
			return;
		currentTaskThread = new Thread(() -> {
			try {
				// Updates the snapshot for the current system time and session mcId, then marks
				// the time series infos dirty so the explorer reloads them.
				TimeSeriesStatusSnapshotUtils.updateSnapShot(environment.getDataStore(), environment.getRegionConfig(), environment.getSystemTime(), environment.getSession().getMcId());
				environment.markTimeSeriesInfosDirty();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}, "_Update database time series snapshot");

		// Priority 4 is one below Thread.NORM_PRIORITY, so the update yields to the GUI threads.
		currentTaskThread.setPriority(4);
		currentTaskThread.start();
	}

	// Re-runs the newest task descriptor. It does nothing when a local task is running, when there
	// is no descriptor or task properties, or when the user lacks the workflow's run permission.
	private void runLastCreatedTaskActionListener(final ActionEvent event) {
		if (environment.isLocalTaskRunning())
			return;
		final TaskDescriptor lastTaskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().getLatest();
		if (lastTaskDescriptor == null)
			return;
		final TaskProperties lastTaskProperties = lastTaskDescriptor.getTaskProperties();
		if (lastTaskProperties == null)
			return;
		if (!userHasRunWorkflowPermission(lastTaskProperties.getWorkflowId()))
			return;
		// A temporary task goes to the local task dispatcher, any other to the main dispatcher; a
		// copy of the properties is what gets dispatched.
		try {
			(lastTaskDescriptor.isTemporary() ?
					environment.getLocalTaskDispatcher() : environment.getTaskDispatcher())
					.dispatch(lastTaskProperties.copy(), null, environment.getRegionConfig());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// A null permission means no "debug" descriptor named one, so the menu is open to everyone.
	private boolean userHasPermission() {
		if (requiredPermission == null)
			return true;
		return Permissions.getInstance().hasPermission(requiredPermission);
	}

	// Asks first for a modifier file, then for a migration mapping file, both filtered to xml.
	// Cancel in the first dialog returns; cancel in the second ends without a message. The result
	// dialog names "<name>_migrated.xml" next to the input, so "mods.xml" is reported as
	// "mods_migrated.xml". Exceptions are rethrown unchecked on the event thread.
	private void convertSharedModifiers(final ActionEvent event) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle("Choose a modifier file");
		fileChooser.setAcceptAllFileFilterUsed(false);
		final SimpleFileFilter filter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
		fileChooser.setFileFilter(filter);
		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		final File modiferFile = fileChooser.getSelectedFile();
		final JFileChooser migrationMappinFileChooser = new JFileChooser();
		migrationMappinFileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		migrationMappinFileChooser.setDialogTitle("Choose a migration mapping file");
		migrationMappinFileChooser.setAcceptAllFileFilterUsed(false);
		migrationMappinFileChooser.setFileFilter(filter);
		if (migrationMappinFileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			final File migrationMappingFile = migrationMappinFileChooser.getSelectedFile();
			try {
				final boolean success = SharedModifiersConversionTool.convert(modiferFile, migrationMappingFile, environment.getRegionConfig());
				if (success) {
					final File migratedFile = new File(modiferFile.getParentFile(), FileUtils.getNameWithoutExt(modiferFile.getName()) + "_migrated.xml");
					JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "The conversion has run without any errors, the migrated modifiers are written to " + migratedFile.getAbsolutePath());
				} else {
					JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "The conversion failed, please check the log panel  for error messages", "error", JOptionPane.ERROR_MESSAGE);
				}
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	// The test run is started on its own thread so the event thread stays free while it runs;
	// cancel or a null selection starts nothing.
	private void runWorkflowTestRunActionListener(final ActionEvent event) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle("Choose a workflow test run");
		fileChooser.setAcceptAllFileFilterUsed(false);
		final SimpleFileFilter filter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
		fileChooser.setFileFilter(filter);
		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			if (file != null) new Thread(() -> runWorkflowTestRun(file), "_Workflow test run").start();
		}
	}

	// Only WorkflowTestRunException is caught and logged with the file name; other exceptions end
	// the thread.
	private void runWorkflowTestRun(final File workflowTestRunFile) {
		try {
			new WorkflowTestRun(environment).run(workflowTestRunFile);
		} catch (WorkflowTestRunException e) {
			log.error("Error while running workflow test for: " + workflowTestRunFile.getName() + ". Message: " + ExceptionUtils.getMessage(e), e);
		}
	}

	// Each toggle, on or off, first deletes the TEMPORARY and TEMPORARY_EXTERNAL_FORECASTING time
	// series. A failed delete is logged, but the saving flag is still set from the checkbox.
	private void saveTemporaryTimeSeriesActionListeners(final ActionEvent event) {
		final JCheckBoxMenuItem item = (JCheckBoxMenuItem) event.getSource();
		final TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
		try {
			timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY);
			timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING);
		} catch (DataStoreException dse) {
			log.error(dse.getMessage(), dse);
		}
		timeSeriesBlobs.setSavingTemporaryBlobs(item.isSelected());
		guiEnvironment.updateUI();
	}

	// The flag is set before the launcher is notified, so code reacting to the change already
	// reads the new value through getIdNameDescription.
	private void idsVisibleActionListener(final ActionEvent event) {
		idsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
		FewsInstance.getLauncher().onIdNameDescriptionChange();
		guiEnvironment.updateUI();
	}

	private void namesVisibleActionListener(final ActionEvent event) {
		namesVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
		FewsInstance.getLauncher().onIdNameDescriptionChange();
		guiEnvironment.updateUI();
	}

	private void descriptionsVisibleActionListener(final ActionEvent event) {
		descriptionsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
		FewsInstance.getLauncher().onIdNameDescriptionChange();
		guiEnvironment.updateUI();
	}

	// Only the flag changes; no refresh is started.
	private void verboseLocationToolTipsVisibleActionListener(final ActionEvent event) {
		verboseLocationToolTipsVisible = ((JCheckBoxMenuItem) event.getSource()).isSelected();
	}

	// Each viewer opened from here is a new instance launched through the launcher.
	private static void openTimeSeriesTableViewerActionListenerActionListener(final ActionEvent event) {
		TimeSeriesTableViewer timeSeriesTableViewer = new TimeSeriesTableViewer();
		FewsInstance.getLauncher().launchFewsExplorerPlugin(timeSeriesTableViewer, null, timeSeriesTableViewer.getTitle(), timeSeriesTableViewer.getIcon(), false);
	}

	private static void openWorkflowNavigatorActionListener(final ActionEvent event) {
		WorkflowNavigator workflowNavigator = new WorkflowNavigator();
		// The navigator is told it was started from this debug menu before it is launched.
		workflowNavigator.setRunFromDebugMenu(true);
		FewsInstance.getLauncher().launchFewsExplorerPlugin(workflowNavigator, null, "Workflow Navigator", workflowNavigator.getImageIcon(), false);
	}

	private static void openTabularConfigFilesDisplayActionListener(final ActionEvent event) {
		TabularConfigFilesDisplay tabularConfigFilesDisplay = new TabularConfigFilesDisplay();
		FewsInstance.getLauncher().launchFewsExplorerPlugin(tabularConfigFilesDisplay, null, tabularConfigFilesDisplay.getTitle(), null, false);
	}

	// Runs on a background thread and analyses the local data source, not the data store as a
	// whole.
	private void logDatabaseTableSpacesActionListener(final ActionEvent event) {
		new Thread(() -> DatabaseTableSpaceAnalyser.run(environment.getDataSource().getLocal()), "_logDatabaseTableSpaces").start();
	}

	// Copies the database into a file or directory. While it runs the rolling barrel flag is set,
	// and the finally block always clears it again. An existing target is moved into a temp
	// folder, updated there and moved back. A new target is moved to its place only after
	// replication succeeds. Errors during replication are logged, while flush and temp folder
	// failures are rethrown unchecked. The temp folder is deleted at the end.
	private static void replicateDatabase(final FewsExplorerEnvironment environment, final SynchProfile synchProfile, final File toDest, final Format format) {
		final DataStore sourceDataStore = environment.getDataStore();
		final TimeSeriesBlobs timeSeriesBlobs = sourceDataStore.getRuns().getTimeSeriesBlobs();
		timeSeriesBlobs.setRollingBarrelRunning(true);
		File targetFolder = null;
		try {
			sourceDataStore.flush();
			// Make sure the temp directory for copying is on a fixed drive
			targetFolder = !SystemUtils.IS_LINUX && FileUtils.getStorageType(toDest.getParentFile()) != FileStorageType.FIXED ?
					FileUtils.createTempDirectory("replicator") : FileUtils.createTempDirectory(toDest.getParentFile(), "replicator");
			// Decides once whether this is an update; the same value passed as previousReplication
			// tells the replicator that the target already holds an earlier copy.
			final boolean isUpdate = toDest.exists();
			final File tempCopy = new File(targetFolder, "replicate." + format.getFileExtension());
			try {
				// If we're updating an existing database, move it to the tempFolder, perform the sync
				// and move the file back to its original location.
				if (isUpdate)
					FileUtils.move(toDest, tempCopy);

				final boolean previousReplication = isUpdate;
				// The target data source is closed by try-with-resources before any file is moved
				// back or into place.
				try (ExtendedDataSource targetDataSource = createDataSource(tempCopy, format)) {
					// The target schema is brought up to date first; when the source is older than
					// 2019.02, the dropAZColumns step of TimeSeriesBlobGzAndSegmentsConverter is
					// also run on the target.
					FewsInstance.updateDatabaseSchema(targetDataSource, false);
					if (!FewsSqlUtils.is201902OrNewerDatabase(environment.getDataSource()))
						TimeSeriesBlobGzAndSegmentsConverter.dropAZColumns(targetDataSource);
					DatabaseReplicator.replicate(environment.getDataSource(), targetDataSource, previousReplication, synchProfile);
				}
				// A new replica is moved to its destination now.
				if (!isUpdate)
					FileUtils.move(tempCopy, toDest, StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				log.error("Could not replicate " + environment.getDataSource() + " to " + toDest + "\n" + e.getMessage(), e);
			} finally {
				// If we're updating an existing database, move it back when the target exists
				if (isUpdate && tempCopy.exists())
					FileUtils.move(tempCopy, toDest);
			}
		} catch (DataStoreException | IOException dske) {
			throw new RuntimeException(dske);
		} finally {
			// Cleared in every case, also when flush or creating the temp folder threw.
			timeSeriesBlobs.setRollingBarrelRunning(false);
			if (targetFolder != null) {
				try {
					FileUtils.deleteIfExists(targetFolder);
				} catch (final IOException e) {
					log.error(e.getMessage());
				}
			}
		}
	}

	// Builds a data source for the target that creates the database if missing and uses 10
	// connections and the FEWS SQL preprocessor. Firebird takes a file and Derby and HSQLDB take a
	// directory. MSACCESS has no case and ends in IllegalArgumentException.
	private static ExtendedDataSource createDataSource(final File targetLocation, final Format format) throws SQLException {
		switch (format) {
			case FIREBIRD:
				return new FirebirdExtendedDataSource.Builder().setFdb(targetLocation)
						.setSqlPreprocessor(new FewsSqlPreprocessor()).setCreateIfNotExist(true).setConnectionCount(10).create();
			case DERBY:
				return new DerbyExtendedDataSource.Builder().setDir(targetLocation).setSqlPreprocessor(new FewsSqlPreprocessor())
						.setCreateIfNotExist(true).setConnectionCount(10).create();
			case HSQLDB:
				return new HyperExtendedDataSource.Builder().setSqlPreprocessor(new FewsSqlPreprocessor()).setDir(targetLocation)
						.setCreateIfNotExist(true).setConnectionCount(10).create();
		}
		throw new IllegalArgumentException("Unknown format " + format);
	}

	// Accepts either the file extension or the enum name, ignoring case, so "fdb" and "firebird"
	// both give FIREBIRD. Values are tried in declaration order, and an unknown string gives
	// defaultFormat.
	private static Format getFormatForString(final String type, final Format defaultFormat) {
		for (final Format format : Format.values()) {
			if (format.getFileExtension().equalsIgnoreCase(type))
				return format;
			if (format.name().equalsIgnoreCase(type))
				return format;
		}
		return defaultFormat;
	}

	// Own slot for the replication job, separate from currentTaskThread; cancelReplicate
	// interrupts it and dispose stops it.
	private Thread replicateThread = ThreadUtils.DEAD_THREAD;

	@SuppressWarnings("MethodOnlyUsedFromInnerClass")
	public enum Format {
		DERBY("derby"), FIREBIRD("fdb"), HSQLDB("hsqldb"), MSACCESS("mdb");

		private final String fileExtension;

		Format(final String fileExt) {
			fileExtension = fileExt;
		}

		public String getFileExtension() {
			return fileExtension;
		}

		@Override public String toString() {
			return fileExtension;
		}
	}

	// Only one replication runs at a time, and the source must have the globalRowId column of
	// TimeSeries. A modal monitor is shown while the synch levels are collected on a background
	// thread. The same thread then shows the profile dialog, asks for the target, works out the
	// format and replicates. Cancel or an unknown extension ends it without replicating.
	private void replicate(final ActionEvent event) {
		if (replicateThread.isAlive()) {
			JOptionPane.showMessageDialog(parent, "Cannot replicate, another replication thread is already active");
			return;
		}

		// ExceptionUtils.uncheck wraps the metadata lookup so its checked exception need not be
		// handled here.
		if (ExceptionUtils.uncheck(() -> !environment.getDataSource().getTableMetaData("TimeSeries").containsColumn("globalRowId"))) {
			JOptionPane.showMessageDialog(parent, "Database is not upgraded to 2017.02");
			return;
		}
		final ProgressMonitorPlus monitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
		monitor.setModal(true);
		monitor.setIndeterminate(true);
		monitor.setNote("Collect synch levels...");
		monitor.setOkButtonVisible(false);
		monitor.setCancelable(false);
		monitor.setFocusable(false);
		monitor.show();
		replicateThread = new Thread(() -> {
			final SynchProfileComplexType castorProfile;
			try {
				// When the profile cannot be built, the monitor is closed before the error is
				// logged and shown, so the modal monitor does not block the message.
				castorProfile = SynchProfileCastorUtils.createReplicateSyncProfile(environment.getDataSource());
			} catch (final SQLException e) {
				monitor.close();
				log.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(parent, e.getMessage());
				return;
			}
			monitor.close();
			final ProfileDialog synchronizePanel = new ProfileDialog(parent, castorProfile);
			synchronizePanel.pack();
			WindowUtils.centerToScreen(synchronizePanel);
			Rectangle bounds = synchronizePanel.getBounds();
			// The dialog is made 50 pixels wider than its packed size and then clipped to the
			// screen work area, so the width may end up smaller.
			bounds.setSize(bounds.width + 50, bounds.height);
			bounds = bounds.intersection(WindowUtils.getWorkArea(synchronizePanel));
			synchronizePanel.setBounds(bounds);
			synchronizePanel.setVisible(true);
			if (synchronizePanel.isCanceled())
				return;
			final SynchProfile synchProfile = SynchProfileCastorUtils.createFromCastor(castorProfile, true);
			File toDest = selectReplicaFile();
			if (toDest == null)
				return;
			final String fileName = toDest.getName();
			// Derby and HSQLDB databases are directories, so picking their service.properties or
			// hsqldb.properties file selects the folder. For example
			// ".../local.derby/service.properties" becomes ".../local.derby", whose extension
			// "derby" gives DERBY.
			if (fileName.equalsIgnoreCase("service.properties") || fileName.equalsIgnoreCase("hsqldb.properties"))
				toDest = toDest.getParentFile();
			final String fileExt = FileUtils.getFileExt(toDest);
			final Format format = Arrays.stream(Format.values()).filter(
					f -> f.getFileExtension().equalsIgnoreCase(fileExt)).findFirst().orElse(null);
			if (format == null)
				return;
			// The format's extension is stored so the next replication proposes the same type.
			UserSettings.setString("replicator", "replicatorDataStoreFormat", format.toString());
			if (toDest.exists())
				log.info("Update replica " + toDest + ". Use F12->database->cancel replicate action to stop the replication");
			else
				log.info("Writing replica to " + toDest + ". Use F12->database->cancel replicate action to stop the replication");
			replicateDatabase(environment, synchProfile, toDest, format);
		}, "_replicateDatabase");
		replicateThread.start();
	}

	// Proposes a name that does not exist yet: "local.<ext>" first, then "local0.<ext>",
	// "local1.<ext>" and so on. With local.derby and local0.derby present, local1.derby is
	// proposed. The chosen extension preselects the matching filter.
	private File selectReplicaFile() {
		final Format defaultFormat = Format.DERBY;
		final String format = UserSettings.getString("replicator", "replicatorDataStoreFormat", defaultFormat.toString());
		final Format selectedFormat = getFormatForString(format, defaultFormat);
		final File directory = FewsInstance.getRegionDir();
		File local = new File(directory, "local." + selectedFormat.getFileExtension());

		// Search for a file which does not exist yet
		int counter = 0;
		while (local.exists())
			local = new File(directory, "local" + counter++ + "." + selectedFormat.getFileExtension());

		final Clasz<SimpleFileFilter> clasz = SimpleFileFilter.clasz;
		final ArrayBuilder<SimpleFileFilter> builder = clasz.newArrayBuilder();
		builder.add(new SimpleFileFilter(new String[]{"derby", "properties"}, "derby (*.derby, service.properties)"));
		builder.add(new SimpleFileFilter(new String[]{"fdb"}, "firebird (*.fdb)"));
		builder.add(new SimpleFileFilter(new String[]{"hsqldb", "properties"}, "hyper sql (*.hsqldb, hsqldb.properties)"));
		return getFileOrDirectoryToSave(parent, "Select a new replicate file or select an existing replicate file to update", FileUtils.getNameWithoutExt(local), selectedFormat.getFileExtension(), builder.build());
	}

	// Interrupts the thread only while it is alive; stopping then depends on the replication code
	// reacting to the interrupt.
	private void cancelReplicate(final ActionEvent event) {
		if (!replicateThread.isAlive())
			return;
		log.info("Interrupting replication");
		replicateThread.interrupt();
	}

	private void repairAndDefragLocalDataStoreActionListener(final ActionEvent event) {
		// The item is added only for an embedded local store, so the assert holds whenever the
		// menu calls this.
		assert environment.getDataSource().getLocal().isEmbedded();
		environment.repairAndDefragLocalDataStore();
	}

	private void acknowledgeAllActionListener(final ActionEvent event) {
		// Uses the single task slot, so acknowledging all cannot overlap another debug task.
		if (!ensureCurrentTaskFinished())
			return;
		currentTaskThread = new Thread(environment::acknowledgeAll, "_acknowledgeAll");
		currentTaskThread.start();
	}

	// Null means no recording session. Start reuses an existing recorder, pause stops without
	// closing, and stop closes it and clears the field so the next start asks for a new file.
	private AviRecorder aviRecorder = null;

	private void startResumeRecordingActionListener(final ActionEvent event) {
		if (aviRecorder != null)
			aviRecorder.start();
		else {
			aviRecorder = new AviRecorder();
			aviRecorder.setParentWindow(parent);
			// Recording starts only when a file was chosen; after cancel the recorder is still
			// kept in the field.
			if (aviRecorder.chooseFile())
				aviRecorder.start();
		}
	}

	private void pauseRecordingActionListener(final ActionEvent event) {
		if (aviRecorder == null)
			return;
		aviRecorder.stop();
	}

	private void stopRecordingActionListener(final ActionEvent event) {
		if (aviRecorder == null)
			return;
		aviRecorder.stop();
		aviRecorder.close();
		aviRecorder = null;
	}

	// Copies the map's geo datum, then the left, right, top and bottom of the extent in that
	// datum, taken from the north-west and south-east corners. A blank line follows, then the
	// west, east, south and north bounds in degrees, one per line.
	private void copyCurrentMapExtentToClipboardActionListener(final ActionEvent event) {
		final List<Object> list = new ArrayList<>();
		final OMRect extent = guiEnvironment.getExplorerMapBean().getExtent();
		final GeoDatum geoDatum = guiEnvironment.getExplorerMapBean().getGeoDatum();
		final GeoPoint northWest = geoDatum.createLatLongZ(extent.getNorthLat(), extent.getWestLon(), 0d);
		final GeoPoint southEast = geoDatum.createLatLongZ(extent.getSouthLat(), extent.getEastLon(), 0d);
		list.add(geoDatum);
		list.add("<left>" + northWest.getX() + "</left>");
		list.add("<right>" + southEast.getX() + "</right>");
		list.add("<top>" + northWest.getY() + "</top>");
		list.add("<bottom>" + southEast.getY() + "</bottom>");
		list.add("");
		list.add("west long, east long, south lat, north lat");
		list.add(extent.getWestLon());
		list.add(extent.getEastLon());
		list.add(extent.getSouthLat());
		list.add(extent.getNorthLat());
		ClipboardUtils.setText(TextUtils.join(list, '\n'));
	}

	// Serializes the selected time series sets as one timeSeriesSets document; failures are logged
	// and the clipboard is left unchanged.
	private void copySelectedTimeSeriesSetsToClipboard(final ActionEvent event) {
		try {
			TimeSeriesSets selectedTimeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
			final TimeSeriesSetsComplexType timeSeriesSets = new TimeSeriesSetsComplexType();
			int size = selectedTimeSeriesSets.size();
			for (int i = 0; i < size; i++) {
				final TimeSeriesSet timeSeriesSet = selectedTimeSeriesSets.get(i);
				timeSeriesSets.addTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
			}
			String xml = CastorUtils.getXmlText(timeSeriesSets, "timeSeriesSets", "timeSeriesSets.xsd");
			ClipboardUtils.setText(xml);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Builds a display with one subplot per parameter group, each listing the sets of that group.
	// Subplot order follows HashMap iteration, not the selection order.
	private void copySelectedTimeSeriesSetsAsDisplayGroupToClipboard(final ActionEvent e) {
		try {
			final HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSets = getTimeSeriesSetsPerParameterGroup();
			final DisplayComplexType display = new DisplayComplexType();
			final DisplayComplexTypeChoice6 choice6 = new DisplayComplexTypeChoice6();
			display.setDisplayComplexTypeChoice6(choice6);
			final DisplayComplexTypeChoice6Sequence choice6Sequence = new DisplayComplexTypeChoice6Sequence();
			choice6.setDisplayComplexTypeChoice6Sequence(choice6Sequence);
			// The array is sized by the number of groups, so every map entry fills exactly one
			// slot.
			final SubPlotComplexType[] subPlots = new SubPlotComplexType[timeSeriesSets.keySet().size()];
			int count = 0;
			for (final Map.Entry<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> group : timeSeriesSets.entrySet()) {
				subPlots[count++] = getSubPlotComplexType(group.getValue());
			}
			choice6Sequence.setSubplot(subPlots);
			final String xml = CastorUtils.getXmlText(display, "display", "displayGroups.xsd");
			ClipboardUtils.setText(xml);
		} catch (Exception ge) {
			log.error(ge.getMessage(), ge);
		}
	}

	// Clears threshold axis scaling and direction, then wraps each set in its own sequence and
	// item, in list order.
	private static SubPlotComplexType getSubPlotComplexType(final ArrayList<TimeSeriesSetComplexType> group) {
		final SubPlotComplexType subPlot = new SubPlotComplexType();
		subPlot.setThresholdAxisScaling(null);
		subPlot.setDirection(null);
		final SubPlotComplexTypeSequence[] complexTypeSequences = new SubPlotComplexTypeSequence[group.size()];
		int tsCount = 0;
		for (final TimeSeriesSetComplexType setComplexType : group) {
			final SubPlotComplexTypeSequence sequence = new SubPlotComplexTypeSequence();
			complexTypeSequences[tsCount++] = sequence;
			final SubPlotComplexTypeSequenceItem sequenceItem = new SubPlotComplexTypeSequenceItem();
			sequence.setSubPlotComplexTypeSequenceItem(sequenceItem);
			sequenceItem.setTimeSeriesSet(setComplexType);
		}
		subPlot.setSubPlotComplexTypeSequence(complexTypeSequences);
		return subPlot;
	}

	// Groups the selected sets by parameter group; within a group the sets keep their selection
	// order.
	private HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> getTimeSeriesSetsPerParameterGroup() {
		final HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetCastors = new HashMap<>();
		final TimeSeriesSets selectedTimeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
		final int size = selectedTimeSeriesSets.size();
		for (int i = 0; i < size; i++) {
			final TimeSeriesSet timeSeriesSet = selectedTimeSeriesSets.get(i);
			final ArrayList<TimeSeriesSetComplexType> group = timeSeriesSetCastors.computeIfAbsent(timeSeriesSet.getParameter().getGroup(),
					parameterGroup -> new ArrayList<>());
			group.add(TimeSeriesSet.getCastorObject(timeSeriesSet));
		}
		return timeSeriesSetCastors;
	}

	// Reads one timeSeriesSet element from the clipboard and turns it into a temporary filter that
	// is added, shown and selected. The set is forced to read mode ADD_ORIGINALS and read with
	// GMT.
	private void pasteSelectedTimeSeriesSetsFromClipboardAsFilter(final ActionEvent event) {
		try {
			final String xml = ClipboardUtils.getText();
			final TimeSeriesSetComplexType timeSeriesSetType = (TimeSeriesSetComplexType) Unmarshaller.unmarshal(TimeSeriesSetComplexType.class, new StringReader(xml));
			timeSeriesSetType.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS.toString());
			final RegionConfig regionConfig = environment.getRegionConfig();
			TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
			final RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
			// A relative view period without a start is replaced by NEVER, while a period that is
			// already NEVER is left alone.
			if (relativeViewPeriod != RelativePeriod.NEVER && !relativeViewPeriod.hasStart())
				timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER);
			String filterName = JOptionPane.showInputDialog(parent, "Give filter name");
			// Cancel on the name dialog returns before anything is added to the filters.
			if (filterName == null)
				return;
			final Filters filters = regionConfig.getFilters();
			final TimeSeriesSets ids = new TimeSeriesSets(timeSeriesSet);
			// The id is "temporary" plus the current filter count, so with 12 filters it becomes
			// "temporary12". Locations and parameters are taken from the pasted set at the current
			// system time.
			final Filter filter = new Filter("temporary" + filters.size(), filterName,
					"temporary filter", null, null, RelativePeriod.ANY_TIME, 0,
					null, ids, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
					LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE,
					ids.getLocations(environment.getSystemTime()), ids.getParameters(),
					Qualifier.NONE, null, TimeSeriesSets.NONE);

			// Sub filters and the parent filter are set before the filter is added, so it is
			// complete when the filter tree is reloaded.
			filter.initSubFilters(Filters.NONE);
			filter.initFirstParentFilter(Filter.NONE);

			filters.addTemporaryFilter(filter);
			guiEnvironment.reloadFilters();
			final Filters selectedFilters = new Filters(new Filter[]{filter});
			environment.getSelection().setSelection(selectedFilters, null, null, null);
		} catch (Exception e) {
			// Castor reports "unable to find FieldDescriptor" when the root element is not
			// timeSeriesSet, for instance a surrounding timeSeriesSets; that case gets a hint
			// instead of a log entry.
			if (ExceptionUtils.getAllMessages(e).contains("unable to find FieldDescriptor")) {
				JOptionPane.showMessageDialog(popupMenu, "Invalid time series set xml, copy and paste complete <timeSeriesSet> element only.\nRemove surrounding elements like <timeSeriesSets> if any.",
						"Copy / paste error", JOptionPane.ERROR_MESSAGE);
			} else {
				log.error(e.getMessage(), e);
			}
		}
	}

	// Logs the data store report, then the memory used by display groups, time series infos and
	// explorer trees.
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

	private void logConnections(final ActionEvent event) {
		environment.getDataSource().logInfo();
		// The VJDBC port is read with false here, while the start server item passes true; a port
		// of 0 means the client count is not logged.
		if (environment.getVJDBCPort(false) != 0)
			log.info("Number of vjdbc client connections : " + FewsDatabaseDriver.getClientConnectionCount());
	}

	private static void logOpenFilesAndSockets(final ActionEvent event) {
		log.info("Open files and resources : \n" + TextUtils.join(SystemUtils.getOpenAutoCloseables(), '\n'));
	}

	// Logs each session row changed in the last 31 days, which is 31 × 24 × 60 × 60 × 1000 =
	// 2,678,400,000 ms, then a summary per mcId. Rows whose info mentions "initial refresh" or
	// "DataAccessComponent" are skipped. clientSystemInfo is kept outside the loop so an error
	// message names the row being parsed.
	private void logSessions() {
		log.info("Logging sessions from last 31 days");
		String clientSystemInfo = "";
		try (ExtendedConnection connection = environment.getDataSource().getConnection()) {
			try (ExtendedPreparedStatement ps = connection.prepareStatement("SELECT ocAddress, sessionMcId, userId, pid, modificationTime, loginTime, clientSystemInfo FROM FewsSessions WHERE modificationTime >= ?")) {
				ps.setTimestamp("modificationTime", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
				final Map<String, SessionStatistics> sessionStatisticsPerMcId = new HashMap<>();
				try (ExtendedResultSet resultSet = ps.executeQuery()) {
					while (resultSet.next()) {
						clientSystemInfo = resultSet.getString("clientSystemInfo");
						if (clientSystemInfo.contains("initial refresh") || clientSystemInfo.contains("DataAccessComponent"))
							continue;
						final String ocAddress = resultSet.getString("ocAddress");
						final String sessionMcId = resultSet.getString("sessionMcId");
						final String userId = resultSet.getString("userId");
						final String pid = resultSet.getString("pid");
						final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
						final long loginTime = resultSet.getTimeStampAsMillis("loginTime");
						final boolean reconnect = clientSystemInfo.startsWith("ReconnectionStrategy - attempt");
						final String description;
						final SessionStatistics statistics = sessionStatisticsPerMcId.computeIfAbsent(sessionMcId, id -> new SessionStatistics());
						// A session counts as active when it was changed less than one hour ago.
						if (System.currentTimeMillis() - modificationTime < 60 * 60 * 1000L)
							statistics.activeSessions++;
						statistics.sessions++;
						final long sessionDuration = modificationTime - loginTime;
						statistics.sessionDuration += sessionDuration;
						if (reconnect) {
							// The count follows the fixed prefix, so "ReconnectionStrategy -
							// attempt 4" gives 4. Fewer than 3 attempts count as small
							// reconnections, 3 or more as longer ones.
							final int reconnectAttempts = Integer.parseInt(clientSystemInfo.substring("ReconnectionStrategy - attempt ".length()));
							statistics.reconnectionAttempts += reconnectAttempts;
							description = "Reconnected after " + reconnectAttempts + " attempt(s)";
							statistics.disconnections++;
							if (reconnectAttempts < 3)
								statistics.smallReconnections++;
							else
								statistics.longerReconnections++;
						} else {
							// Rows without "build number" are skipped and go into no log line,
							// although they were already counted in the statistics above.
							final int indexOfBuildNumber = clientSystemInfo.indexOf("build number");
							if (indexOfBuildNumber == -1)
								continue;
							final int index = clientSystemInfo.indexOf("Datastore:");
							// The datastore text runs from just after "Datastore: " up to the next
							// newline; the build is the five characters following "build number:".
							final String datastoreInfo = clientSystemInfo.substring(index + "Datastore: ".length(), index + clientSystemInfo.substring(index).indexOf('\n'));
							description = "Build " + clientSystemInfo.substring(indexOfBuildNumber + "build number:".length(), indexOfBuildNumber + "build number:".length() + 5) + " from " + datastoreInfo;
						}

						final String durationDescription = description + " last activity at " + DateUtils.toString(modificationTime);
						log.info(sessionMcId + "_" + userId + "_" + ocAddress + "_" + pid + " " + durationDescription + " " + DateUtils.formatTimeSpanMillis(sessionDuration));
					}
				}
				for (Map.Entry<String, SessionStatistics> entry : sessionStatisticsPerMcId.entrySet()) {
					String mcId = entry.getKey();
					SessionStatistics statistics = entry.getValue();
					// The disconnect duration assumes 5,000 ms per attempt, so 4 attempts show 20
					// s; this matches the "<15s" label for fewer than 3 attempts.
					log.info("mcId: " + mcId + ", active sessions: " + statistics.activeSessions +
							", total registered sessions last month: " + statistics.sessions +
							", duration: " + DateUtils.formatTimeSpanMillis(statistics.sessionDuration) +
							", disconnections: " + statistics.disconnections +
							", disconnect duration: " + DateUtils.formatTimeSpanMillis(statistics.reconnectionAttempts * 5_000L) +
							", reconnection attempts: " + statistics.reconnectionAttempts +
							", <15s disconnections: " + statistics.smallReconnections +
							", >=15s disconnections: " + statistics.longerReconnections);
				}
			}
		} catch (Exception e) {
			log.error("Could not log session " + clientSystemInfo + ", " + e.getMessage(), e);
		}
	}

	// Counters for one mcId, filled by logSessions; durations are in milliseconds.
	private static class SessionStatistics {
		int sessions = 0;
		int activeSessions = 0;
		long sessionDuration = 0;
		int disconnections = 0;
		int reconnectionAttempts = 0;
		int smallReconnections = 0;
		int longerReconnections = 0;
	}

	private void logSessions(final ActionEvent event) {
		// Runs the query on its own thread so the event thread is not blocked.
		new Thread(this::logSessions, "_logSessions").start();
	}

	private void setLogQueryMinimalExecutionMillisActionListener(final ActionEvent event) {
		try {
			final ExtendedDataSource dataSource = environment.getDataSource();
			// The current threshold is shown as the default; cancel returns before anything
			// changes.
			String answer = JOptionPane.showInputDialog(parent, "Set minimal execution time in milliseconds before logging sql statements", dataSource.getLogQueryMinimalExecutionMillis());
			if (answer == null)
				return;
			// The same value goes to the data source, its local source and, when present, the
			// external tables source. Non-numeric input is logged and nothing changes.
			dataSource.setLogQueryMinimalExecutionMillis(Long.parseLong(answer));
			dataSource.getLocal().setLogQueryMinimalExecutionMillis(Long.parseLong(answer));
			final ExternalTables externalTables = environment.getDataStore().getExternalTables();
			if (externalTables != ExternalTables.NONE)
				externalTables.getDataSource().setLogQueryMinimalExecutionMillis(Long.parseLong(answer));
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Logs the id sequences of the time series groups and the ensembles.
	private void logTimeSeriesBlobIdSequences(final ActionEvent event) {
		try {
			final TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
			timeSeriesBlobs.getTimeSeriesGroups().logIdSequences();
			timeSeriesBlobs.getEnsembles().logIdSequences();
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void testAllBlobsForCorruptionsActionListener(final ActionEvent event) {
		// Both the corruption test and the 2019.02 conversion go through the single task slot.
		if (!ensureCurrentTaskFinished())
			return;
		currentTaskThread = new Thread(this::testAllBlobsForCorruptionsRunnable, "_TestAllBlobsForCorruptions");
		currentTaskThread.start();
	}

	private void testAllBlobsForCorruptionsRunnable() {
		try {
			CorruptTimeSeriesBlobAnalyser.testAllBlobs(environment.getDataStore());
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void convertBlobsTo201902Format(final ActionEvent event) {
		if (!ensureCurrentTaskFinished())
			return;
		currentTaskThread = new Thread(this::convertBlobsTo201902Format, "_convertBlobsTo201902Format");
		currentTaskThread.start();
	}

	// The converter is closed before the blob caches are cleared, so cached blobs of the old
	// format are dropped only after the conversion ends.
	private void convertBlobsTo201902Format() {
		try {
			try (TimeSeriesBlobGzAndSegmentsConverter converter = new TimeSeriesBlobGzAndSegmentsConverter(environment.getDataStore())) {
				converter.covertAllBlobs();
			}
			environment.getDataStore().getRuns().getTimeSeriesBlobs().clearCaches();
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Shows the running thread, whose text includes its name, when the slot is busy; returns true
	// when it is free.
	private boolean ensureCurrentTaskFinished() {
		if (!currentTaskThread.isAlive())
			return true;
		JOptionPane.showMessageDialog(parent, currentTaskThread + " is still running");
		return false;
	}

	// Fetches the modifiers of each modifier type from a FEWS PI service at the URL from the
	// dialog and imports them. Option 0 of the dialog continues. A failing type is logged and the
	// next one is tried. A bad URL ends the thread with an unchecked exception.
	private void importModifiers(final ActionEvent event) {
		final ModifiersImportDialog dialog = new ModifiersImportDialog(WindowUtils.findTopWindow());
		if (dialog.getOption() != 0)
			return;
		final Service serviceModel = new ObjectServiceFactory().create(FewsPiService.class);
		final XFireProxyFactory fewsPiServiceFactory = new XFireProxyFactory();

		log.info("Start importing modifiers");
		new Thread(() -> {
			final FewsPiService service;
			try {
				service = (FewsPiService) fewsPiServiceFactory.create(serviceModel, dialog.getConnectionUrl());
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}

			final RegionConfig regionConfig = environment.getRegionConfig();
			for (final ModifierType type : regionConfig.getModifierTypes().getAllModifiers()) {
				try {
					final String xml = service.getModifiers(type.getId());
					if (xml != null && !xml.isEmpty()) {
						// Empty or null xml is skipped; the last argument is true when the current
						// session is of type SO.
						new ImportModifiers(environment.getDataStore(), regionConfig, environment.getSystemTime(), environment.getSession()).importFromXml(xml, environment.getSession().getType() == SystemActivityType.SO);
					}
				} catch (Exception e) {
					log.error("Error when trying to import modifiers from type:" + type.getId(), e);
				}
			}
			log.info("Import finished");
		}).start();
	}

	// The dialog chooses the locations; export needs an empty or new directory from askExportDir
	// and runs on a background thread.
	private void exportRiemannBoundaryConstantsActionListener(ActionEvent event) {
		final RegionConfig regionConfig = environment.getRegionConfig();
		final RegionLocations locations = regionConfig.getLocations();
		final LocationSets locationSets = regionConfig.getLocationSets();
		RiemannBoundaryConstantsExportDialog riemannBoundaryConstantsExportDialog = new RiemannBoundaryConstantsExportDialog(WindowUtils.findTopWindow(),
				locations,
				locationSets);
		if (riemannBoundaryConstantsExportDialog.getOption() != JOptionPane.OK_OPTION)
			return;

		final File directory = askExportDir();
		if (directory == null)
			return;

		new Thread(() -> riemannBoundaryConstantsExportDialog.exportConstants(directory)).start();
	}

	// Reads the set of processed global row ids and passes it with the zip file to the "OC"
	// deleted rows table export; errors are logged.
	private void exportDeletedRowsAsZipActionListener(ActionEvent event) {
		final File zipFile = askExportFile("zip");
		if (zipFile == null)
			return;
		try {
			final RowIdSet rowIdSet = new ProcessedDeletedRowsTable(environment.getDataSource()).readProcessedGlobalRowIds();
			new DeletedRowsTable(environment.getDataSource(), "OC").exportDeletedRows(rowIdSet, zipFile);
		} catch (Exception e) {
			log.error("Could not save deleted rows to {} {}", zipFile, e.getMessage(), e);
		}
	}

	// All modifier descriptors are passed to commitModifiers, which runs on the event thread; the
	// confirm dialog must be answered yes first.
	private void commitTemporaryModifiers(final ActionEvent event) {
		if (JOptionPane.showConfirmDialog(parent,
				"All temporary modifiers will be committed! Continue?",
				"",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		final ArrayBuilder<ModifierDescriptor> builder = ModifierDescriptor.clasz.newArrayBuilder();
		for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
			builder.add(modifierDescriptor);
		}
		ModifiersUtil.commitModifiers(builder.build(), environment.getDataStore(), environment.getRegionConfig(), false);
		JOptionPane.showMessageDialog(parent, "All modifiers are committed");
	}

	// Deletion runs on a background thread, and the duration is logged even when it failed.
	private void deleteAllModifiers(final ActionEvent event) {
		if (JOptionPane.showConfirmDialog(parent,
				"All existing modifiers will be deleted! Continue?",
				"",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		new Thread(() -> {
			long startTime = System.nanoTime();
			log.info("Started deleting all modifiers");
			try {
				ModifiersUtil.deleteAllModifiers(environment.getDataStore(), environment.getClientType() == ClientType.SA);
			} catch (Exception e) {
				log.error("An error occurred when trying to delete modifiers", e);
			}
			log.info("Deleted all modifiers in " + DateUtils.formatDurationNanos(startTime));
		}).start();
	}

	// Runs on the event thread; the extra true argument limits deletion to location attribute
	// modifiers. A failure shows an error and skips the success message.
	private void deleteLocationAttributeModifiers(final ActionEvent event) {
		if (JOptionPane.showConfirmDialog(parent,
				"All existing location attribute modifiers will be deleted! Continue?",
				"",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			ModifiersUtil.deleteAllModifiers(environment.getDataStore(), environment.getClientType() == ClientType.SA, true);
		} catch (Exception e) {
			log.error("An error occurred when trying to delete attribute modifiers", e);
			JOptionPane.showMessageDialog(parent, "Deleting location attribute modifiers failed, check the log panel for error messages", "error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(parent, "All location attribute modifiers are deleted from the local data store!");
	}

	// Needs the log entries table appender to be configured; the number of deleted entries is
	// shown.
	private void deleteAllManualLocalMessages(final ActionEvent event) {
		try {
			final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			assert appender != null;
			int count = appender.getLogTable().deleteAllManualLocalMessages();
			JOptionPane.showMessageDialog(parent, count + "  manual log entries deleted from local data store");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void deleteAllWarmStates(final ActionEvent event) {
		try {
			environment.getDataStore().getRuns().getWarmStates().deleteAll();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Uses the single task slot with its own busy message: run and config storage keys and indices
	// are checked first, then the constraints.
	private void validateConstraintsCentralDatabase(final ActionEvent event) {
		if (currentTaskThread.isAlive()) {
			JOptionPane.showMessageDialog(parent, "Background task already running");
			return;
		}
		currentTaskThread = new Thread(() -> {
			try {
				log.info("Start validating constraints central database");
				final DataStore dataStore = environment.getDataStore();
				dataStore.getRunsStorage().checkKeysAndIndices();
				dataStore.getConfigStorage().checkKeysAndIndices();
				(new ConstraintValidator(environment.getDataSource())).validate();
				log.info("Validating constraints central database finished");
			} catch (final Exception e) {
				log.error(e.getMessage(), e);
			}
		}, "_Validate Constraints Central Database");
		currentTaskThread.start();
	}

	// Paints the map bean into an image of the same size and writes it as png. An opaque
	// background gives RGB, any other alpha gives ARGB so transparency is kept. The graphics
	// context is disposed and the image flushed even after a failure.
	private void createPngFileFromCurrentMapActionListener(final ActionEvent event) {
		final File exportFile = askExportFile("png");
		if (exportFile == null)
			return;

		final BufferedMapBeanx mapBean = guiEnvironment.getExplorerMapBean();
		final int height = mapBean.getHeight();
		final int width = mapBean.getWidth();
		final int imageType = ((Proj) mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ?
				BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		//noinspection MagicConstant
		final BufferedImage img = new BufferedImage(width, height, imageType);
		try {
			final Graphics g = img.createGraphics();
			try {
				mapBean.paint(g);
			} finally {
				g.dispose();
			}

			try {
				ImageIO.write(img, "png", exportFile);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} finally {
			img.flush();
		}
	}

	// Encrypts the entered text with EncryptionUtils and places the result on the clipboard;
	// cancel leaves the clipboard unchanged.
	private void encryptPasswordActionListener(final ActionEvent event) {
		try {
			String answer = JOptionPane.showInputDialog(parent, "Give password to encrypt");
			if (answer == null)
				return;
			ClipboardUtils.setText(EncryptionUtils.encrypt(answer, "<ENCRYPTION_PASSWORD>"));
			JOptionPane.showMessageDialog(parent, "Encrypted password is copied to the clipboard");
		} catch (final Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	// Writes each thread as "n:" and the thread text, then its frames joined by a newline and "
	// at ", then a dashed separator line. Numbering starts at 1.
	private void threadDumpsToClipBoardActionListener(final ActionEvent event) {
		try {
			try (StringWriter writer = new StringWriter()) {
				final Map<Thread, StackTraceElement[]> stackTraceElements = Thread.getAllStackTraces();
				int count = 1;
				for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraceElements.entrySet()) {
					writer.write(Integer.toString(count++));
					writer.write(':');
					writer.write(entry.getKey().toString());
					writer.write('\n');
					writer.write(TextUtils.join(entry.getValue(), "\n  at "));
					writer.write('\n');
					writer.write("------------------------------------------------------------------------------------------------------------");
					writer.write('\n');
				}
				ClipboardUtils.setText(writer.toString());
			}
			JOptionPane.showMessageDialog(parent, "Thread dumps copied to the clipboard");
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Pending writes are flushed before the caches are cleared, so no unsaved data is dropped. A
	// positive count of still referenced blobs is logged.
	private void clearTimeSeriesCachesActionListener(final ActionEvent event) {
		final TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
		try {
			timeSeriesBlobs.flush();
			timeSeriesBlobs.clearCaches();
			timeSeriesBlobs.clearDirectDatabaseAndArchiveIntegrationCacheFile();
			timeSeriesBlobs.trimIndicesToSize();
			final int referenceCount = timeSeriesBlobs.getReferencedBlobsCount();
			if (referenceCount > 0)
				log.info(referenceCount + " blobs still referenced after clearing time series memory cache");
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	private void restartActionListener(final ActionEvent event) {
		// The water coach time is cleared so the restarted explorer uses the real clock.
		VirtualTime.clearWaterCoachTime();
		environment.exit(RestartChoice.RESTART);
	}

	// Exports the default config files into a new or empty directory; the zip variant below writes
	// them to one new file instead.
	private void exportDefaultConfigActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		try {
			environment.getDataStore().getConfig().exportDefaults(directory);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void exportDefaultConfigAsZipActionListener(final ActionEvent event) {
		final File zipFile = askExportFile("zip");
		if (zipFile == null)
			return;
		try {
			environment.getDataStore().getConfig().exportDefaults(zipFile);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
		}
	}

	// Exports the current warm states using the cold state config files, the default cold state
	// group and the module instances.
	private void exportCurrentWarmStatesActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		try {
			final DataStore dataStore = environment.getDataStore();
			final RegionConfig regionConfig = environment.getRegionConfig();
			dataStore.getRuns().getWarmStates().exportCurrents(directory, dataStore.getConfig().getColdStatesConfigFiles(), regionConfig.getColdStateGroups().getDefaultGroup(), regionConfig.getModuleInstanceDescriptors());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void exportAllWarmStatesActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		try {
			final DataStore dataStore = environment.getDataStore();
			dataStore.getRuns().getWarmStates().exportAllStates(directory, dataStore.getConfig().getColdStatesConfigFiles(), environment.getRegionConfig().getColdStateGroups().getDefaultGroup());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void exportLocationSetsAsCsvFilesConfigActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		// Offers every available charset and preselects ISO-8859-1; cancel returns before
		// exporting.
		final Object[] possibleValues = Charset.availableCharsets().values().toArray();
		final Charset wannabe = Charset.forName("ISO-8859-1");
		final Charset charset = (Charset) JOptionPane.showInputDialog(parent, "Choose Charset", "Export Location Sets to Csv Files", JOptionPane.QUESTION_MESSAGE, null, possibleValues, wannabe);
		if (charset == null)
			return;
		environment.getDataStore().getConfig().exportLocationSetsAsCsvFiles(directory, charset, environment.getSystemTime());
	}

	private void exportParametersAsCsvFilesConfigActionListener(final ActionEvent event) {
		final RegionConfig regionConfig = environment.getRegionConfig();
		final RegionParameters regionParameters = regionConfig.getParameters();
		// The csv export columns are created before the attributes are read, then the shared
		// exportAttributes asks for file and charset.
		ParameterUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), regionParameters);
		exportAttributes(ParameterUtils.getAttributes(regionParameters), "parameters");
	}

	// Writes every column of ThresholdEvents as csv with every field in double quotes, a header of
	// column labels, and fields joined by ",". Timestamps use the pattern yyyy-MMM-dd HH:mm:ss in
	// the JVM default time zone. A null value gives an empty field, so 5 followed by null becomes
	// "5","". Errors are logged and shown.
	private void saveThresholdsCsvActionListener(final ActionEvent event) {
		final File saveFile = askExportFile("thresholdEvents", "csv");
		if (saveFile == null)
			return;

		final ExtendedDataSource dataSource = environment.getDataStore().getDataSource();
		try (ExtendedConnection connection = dataSource.getConnection()) {
			try (ExtendedStatement statement = connection.createStatement()) {
				try (ExtendedResultSet resultSet = statement.executeQuery("SELECT * FROM ThresholdEvents")) {
					try (OutputStream outputStream = FileUtils.newBufferedOutputStream(saveFile)) {
						try (PrintWriter writer = new PrintWriter(outputStream, true)) {
							final int numberOfColumns = resultSet.getMetaData().getColumnCount();
							for (int i = 0; i < numberOfColumns; i++) {
								if (i > 0)
									writer.print("\",\"");
								else
									writer.print("\"");
								writer.print(resultSet.getMetaData().getColumnLabel(i + 1));
							}
							final SimpleDateFormat datFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
							writer.println("\"");
							while (resultSet.next()) {
								for (int i = 0; i < numberOfColumns; i++) {
									if (i > 0)
										writer.print("\",\"");
									else
										writer.print("\"");
									if (resultSet.getMetaData().getColumnType(i + 1) == Types.TIMESTAMP) {
										final long value = resultSet.getTimeStampAsMillis(i + 1);
										// wasNull tells a null timestamp from a real one, since
										// the millisecond value itself cannot show it.
										if (!resultSet.wasNull())
											writer.print(datFormat.format(value));
									} else {
										final Object value = resultSet.getObject(i + 1);
										if (value != null)
											writer.print(value);
									}
								}
								writer.println("\"");
							}
						}
					}
				}
			}
		} catch (final Exception exception) {
			log.error("Failed ", exception);
			JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "Failed, check log file for complete message: " + exception.getMessage(), "error", JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			log.info("Saving thresholds ended");
		}
	}

	// Exports only visible modifier descriptors that have at least one attribute modifier.
	private void exportAllLocationAttributeModifiersActionListener(final ActionEvent event) {
		final File file = askExportFile("locationAttributeModifiers", "xml");
		if (file == null)
			return;

		final ArrayBuilder<ModifierDescriptor> builder = ModifierDescriptor.clasz.newArrayBuilder();
		for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
			if (!modifierDescriptor.isVisible())
				continue;
			if (environment.getDataStore().getRuns().getAttributeModifiers().get(modifierDescriptor).length == 0)
				continue;
			builder.add(modifierDescriptor);
		}

		try {
			new ModifiersWriter(builder.build(), environment.getDataStore(), environment.getRegionConfig()).write(file);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Exports all visible modifier descriptors, with or without attribute modifiers.
	private void exportAllModifiersActionListener(final ActionEvent event) {
		final File file = askExportFile("modifiers", "xml");
		if (file == null)
			return;

		final ArrayBuilder<ModifierDescriptor> builder = ModifierDescriptor.clasz.newArrayBuilder();
		for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
			if (!modifierDescriptor.isVisible())
				continue;
			builder.add(modifierDescriptor);
		}
		try {
			new ModifiersWriter(builder.build(), environment.getDataStore(), environment.getRegionConfig()).write(file);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void exportQualifiersAsCsvFilesConfigActionListener(final ActionEvent event) {
		final RegionConfig regionConfig = environment.getRegionConfig();
		final RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
		QualifierUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), regionQualifiers);
		exportAttributes(QualifierUtils.getAttributes(regionQualifiers), "qualifiers");
	}

	// Asks for the file first, then the charset; cancel in either returns without writing.
	private void exportAttributes(final Attributes[] attributesArray, final String defaultFileName) {
		final File file = askExportFile(defaultFileName, "csv");
		if (file == null)
			return;
		final Object[] possibleValues = Charset.availableCharsets().values().toArray();
		final Charset wannabe = Charset.forName("ISO-8859-1");
		final Charset charset = (Charset) JOptionPane.showInputDialog(parent, "Choose Charset", "Export to csv files", JOptionPane.QUESTION_MESSAGE, null, possibleValues, wannabe);
		if (charset == null)
			return;
		try {
			AttributeUtils.exportAsCsvFile(file, charset, environment.getRegionConfig().getAttributeDefs(), attributesArray);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void exportIrregularGridsToEsriShapeFilesConfigActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		// Shape files are written with ISO-8859-1 for the attribute text and the current system
		// time.
		Grids.exportToShapeFiles(environment.getRegionConfig().getLocations(), directory, Charset.forName("ISO-8859-1"),
				environment.getSystemTime());
	}

	// Exports all available rating curves as PI 1.12 in GMT, with NaN written for missing values,
	// to RatingCurves.xml.
	private void exportRatingCurvesActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		try {
			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			final FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableRatingCurveHeaders();
			final RegionConfig regionConfig = environment.getRegionConfig();
			final UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
			final OneToOneIdMap oneToOneIdMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false);
			final TimeSeriesExportContent exportContent = new TimeSeriesExportContent(timeSeriesView, headers, TimeZoneUtils.GMT, null, unitConversions, oneToOneIdMap, Float.NaN,
					"NaN", false, true, Collections.emptyMap(), FlagSourceColumn.NONE, false);

			FileUtils.write(new File(directory, "RatingCurves.xml"), exportContent, new PiRatingCurveSerializer(PiVersion.VERSION_1_12));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Same export path as the rating curves, but for lookup tables, as PI 1.23 into
	// LookupTables.xml.
	private void exportLookUpTablesActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		try {
			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			final FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableLookupTableHeaders();
			final RegionConfig regionConfig = environment.getRegionConfig();
			final UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
			final OneToOneIdMap oneToOneIdMap = new OneToOneIdMap(regionConfig.getLocations(),
					regionConfig.getParameters(), regionConfig.getQualifiers(), false);
			final TimeSeriesExportContent exportContent = new TimeSeriesExportContent(timeSeriesView, headers,
					TimeZoneUtils.GMT, null, unitConversions, oneToOneIdMap, Float.NaN,
					"NaN", false, true, Collections.emptyMap(),
					FlagSourceColumn.NONE, false);

			FileUtils.write(new File(directory, "LookupTables.xml"), exportContent,
					new PiTableSerializer(PiVersion.VERSION_1_23));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void resetUserSettingsActionListener(final ActionEvent event) {
		// The settings are cleared on the coming restart, not right away.
		UserSettings.setClearUserSettingsOnRestart(true);
		environment.exit(RestartChoice.RESTART);
	}

	// askExportFile refuses existing files, so the ini file is always new.
	private void exportUserSettingsActionListener(final ActionEvent event) {
		final File file = askExportFile("user_settings", "ini");
		if (file == null)
			return;
		UserSettings.save(file);
	}

	// Checks the ini, makes sure the current OS user exists in the users table, writes that user
	// name into the General section and uploads the file. Saving of user settings is then switched
	// off and the explorer restarts. A database error is logged and nothing restarts.
	private void importUserSettingsActionListener(final ActionEvent event) {
		final File userSettingsFile = askImportFile("Choose user settings ini file", "ini");
		if (userSettingsFile == null)
			return;
		final IniFile ini = new IniFile(userSettingsFile);
		if (ini.isErrorOnLoad()) {
			JOptionPane.showMessageDialog(parent, "Not a valid ini file");
			return;
		}
		final UsersTable usersTable = new UsersTable(environment.getDataSource());
		final UserSettingsTable userSettingsTable = new UserSettingsTable(environment.getDataSource());
		try {
			final User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
			ini.setString("General", "user", user.getUserName());
			ini.saveFile();

			userSettingsTable.uploadUserSettingsWhenChanged(user, userSettingsFile);
		} catch (Exception e) {
			log.error("Unable to store new user settings in the database.", e);
			return;
		}
		UserSettings.setSaveAllowed(false);
		restartActionListener(event);
	}

	// The confirm dialog has yes, no and cancel; only yes starts the job.
	private void unBlobExternalTimeSeriesActionListener(final ActionEvent event) {
		if (JOptionPane.showConfirmDialog(parent,
				"All existing time series in the external database will be deleted!. Continue?") != JOptionPane.YES_OPTION)
			return;

		new Thread(this::unBlobExternalTimeSeriesRunnable, "_un-blobExternalTimeSeries").start();
	}

	private void unBlobExternalTimeSeriesRunnable() {
		try {
			ExternalTablesToAndFromBlobsUtils.unblob(environment.getDataStore(), environment.getRegionConfig(), environment.getSession());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void blobExternalTimeSeriesActionListener(final ActionEvent event) {
		if (JOptionPane.showConfirmDialog(parent,
				"All existing observations in the FEWS database will be deleted!. Continue?") != JOptionPane.YES_OPTION)
			return;

		new Thread(this::blobExternalTimeSeriesRunnable, "_blobExternalTimeSeries").start();
	}

	private void blobExternalTimeSeriesRunnable() {
		try {
			// Manual edits are put into blobs before the other external time series.
			ExternalTablesToAndFromBlobsUtils.blobManualEdits(environment.getDataStore(), environment.getSession(), TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE);
			ExternalTablesToAndFromBlobsUtils.blob(environment.getDataStore(), environment.getSession(), TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void updateConfigInExternalDatabase(final ActionEvent event) {
		new Thread(this::updateConfigInExternalDatabaseRunnable, "_updateConfigInExternalDatabase").start();
	}

	private void updateConfigInExternalDatabaseRunnable() {
		try {
			final DataStore dataStore = environment.getDataStore();
			final ExternalTables externalTables = dataStore.getExternalTables();
			final RegionConfig regionConfig = environment.getRegionConfig();
			final TimeSeriesGroups timeSeriesGroups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups();
			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			// The external tables get the region config, a new time series view and the time
			// series groups.
			externalTables.updateConfig(regionConfig, timeSeriesView, timeSeriesGroups);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Logs the encoded partition sequence of each visible workflow, built from the default config
	// files.
	private void logEncodedPartitionSequencesVisibleWorkflows(final ActionEvent event) {
		final RegionConfig regionConfig = environment.getRegionConfig();
		final ActiveConfigFiles defaultConfigFiles = environment.getDataStore().getConfig().getDefaultConfigFiles();
		regionConfig.getWorkflowDescriptors().forEachWhere(WorkflowDescriptor::isVisible,
				workflowDescriptor -> log.info(workflowDescriptor.getId() + " encodedPartitionSequence:" + WorkflowFactory.getEncodedPartitionSequence(regionConfig, defaultConfigFiles, workflowDescriptor.getId(), Properties.NONE)));
	}

	private void cascadeDeleteConfigInExternalDatabase(final ActionEvent event) {
		new Thread(this::cascadeDeleteConfigInExternalDatabaseRunnable, "_CascadeDeleteConfigInExternalDatabase").start();
	}

	// Finds external time series whose location, parameter or module instance is no longer in the
	// config, and asks once per kind before deleting. A kind with no orphans shows no dialog. Any
	// cancel stops before anything is deleted.
	private void cascadeDeleteConfigInExternalDatabaseRunnable() {
		try {
			final ExternalTables externalTables = environment.getDataStore().getExternalTables();
			final RegionConfig regionConfig = environment.getRegionConfig();

			HashSet<String> orphanLocations = new HashSet<>();
			HashSet<String> orphanParameter = new HashSet<>();
			HashSet<String> orphanModuleInstances = new HashSet<>();
			int orphanCount = externalTables.findOrphanTimeSeries(regionConfig, orphanLocations, orphanParameter, orphanModuleInstances);
			if (!showWarningTimeSeriesDeletion(orphanLocations, "locations", orphanCount))
				return;
			if (!showWarningTimeSeriesDeletion(orphanParameter, "parameters", orphanCount))
				return;
			if (!showWarningTimeSeriesDeletion(orphanModuleInstances, "moduleInstances", orphanCount))
				return;

			externalTables.cascadeDeleteOrphans(regionConfig);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Returns false for an unknown workflow id; a missing permission is logged only at debug
	// level.
	private boolean userHasRunWorkflowPermission(String workflowId) {
		boolean hasPermission = false;
		WorkflowDescriptor descriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflowId);
		if (descriptor != null) {
			String permission = descriptor.getRunPermission();
			hasPermission = Permissions.getInstance().hasPermission(permission);
			if (!hasPermission && log.isDebugEnabled())
				log.debug("User does not have permission " + permission + " for workflowId " + workflowId);
		}
		return hasPermission;
	}

	// Lists at most 20 ids but reports the full count; with 35 orphan locations, 20 are listed and
	// the text says 35. Ids come in HashSet order.
	private boolean showWarningTimeSeriesDeletion(HashSet<String> orphanIds, final String idType, final int orphanTimeSeries) {
		if (orphanIds.isEmpty())
			return true;
		final String[] ids = Clasz.strings.newArrayFrom(orphanIds);
		final String s = TextUtils.join(Clasz.strings.copyOfArrayRange(ids, 0, Math.min(20, orphanIds.size())), '\n');
		String title = "CONTINUE WILL DESTROY ATTACHED TIME SERIES";
		String message = "ARE YOU SURE?\n" + orphanTimeSeries + " time series attached to " + orphanIds.size() + " deleted " + idType + "\n" +
				s;
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
	}

	private void startVJdbcServerActionListener(final ActionEvent event) {
		// Passing true lets the environment start the embedded server when needed; the returned
		// port is not used.
		environment.getVJDBCPort(true);
	}

	private void showTimeSeriesStatistics(final ActionEvent event) {
		// Builds the statistics for the data store and region config and runs them on the event
		// thread.
		final TimeSeriesStatistics timeSeriesStatistics = new TimeSeriesStatistics(environment.getDataStore(), environment.getRegionConfig());
		timeSeriesStatistics.run();
	}

	// Parses the file with the NetCDF grid parser as coverage with an unknown datum, then copies
	// the grids xml to the clipboard and shows it.
	private void copyGribGeometryToClipboard(ActionEvent event) {
		final File selectedFile = askImportFile("Choose grib file");
		if (selectedFile == null)
			return;
		SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
		handler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
		handler.setDefaultGeoDatum(GeoDatum.UNKNOWN);
		try {
			FileUtils.parse(selectedFile, new NetcdfGridDatasetTimeSeriesParser(), handler);
			final String xmlText = Grids.getGridsXmlFromTimeSeries(handler.getTimeSeriesArrays());
			ClipboardUtils.setText(xmlText);
			JOptionPane.showMessageDialog(parent, xmlText, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Writes cell centers to the same path with extension csv, so "model.nc" gives "model.csv",
	// and copies the grid geometry xml to the clipboard.
	private void convertNetcdfCurvilinearGridCellCentersToCsvFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a netcdf file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = FileUtils.getFileWithOtherExtension(selectedFile, "csv");
		try {
			final Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(selectedFile);
			GeometryUtils.writeCellCentersToCsvFile(geometry, saveFile);
			final String gridXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
			ClipboardUtils.setText(gridXml);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile +
					"\nxml is copied to clipboard\n" + gridXml, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Output is the input path without extension plus "-nodes.csv".
	private void convertNetcdfUnstructuredGridNodesToCsvFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a netcdf file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = new File(FileUtils.getPathWithoutExt(selectedFile.getPath()) + "-nodes.csv");
		try {
			final Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(selectedFile);
			Grids.exportToCsvFile(saveFile, geometry);
			final String gridXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
			ClipboardUtils.setText(gridXml);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile +
					"\nxml is copied to clipboard\n" + gridXml, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Contours use an unknown datum here and a Rijksdriehoekstelsel datum in the quadtree variant;
	// both write "-contours.shp". A null geometry returns without writing or any message.
	private void convertNetcdfUnstructuredGridCellContoursToShapeFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a netcdf file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = new File(FileUtils.getPathWithoutExt(selectedFile.getPath()) + "-contours.shp");
		try {
			final Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(selectedFile, GeoDatum.UNKNOWN);
			if (geometry == null)
				return;
			Grids.exportToShapeFile(saveFile, geometry, DBaseUtils.DEFAULT_CHARSET);
			final String gridXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
			ClipboardUtils.setText(gridXml);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile +
					"\nxml is copied to clipboard\n" + gridXml, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Flow link points are read in WGS 1984 here and in Rijksdriehoekstelsel in the quadtree
	// variant; both write "-flow-links.csv".
	private void convertNetcdfUnstructuredGridFlowLinksToCsvFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a netcdf file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = new File(FileUtils.getPathWithoutExt(selectedFile.getPath()) + "-flow-links.csv");
		try {
			final Geometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(selectedFile, GeoDatum.WGS_1984);
			Grids.exportToCsvFile(saveFile, geometry);
			final String gridXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
			ClipboardUtils.setText(gridXml);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile +
					"\nxml is copied to clipboard\n" + gridXml, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void convertNetcdfQuadTreeGridCellContoursToShapeFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a netcdf file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = new File(FileUtils.getPathWithoutExt(selectedFile.getPath()) + "-contours.shp");
		try {
			final Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(selectedFile, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
			if (geometry == null)
				return;
			Grids.exportToShapeFile(saveFile, geometry, DBaseUtils.DEFAULT_CHARSET);
			final String gridXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
			ClipboardUtils.setText(gridXml);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile +
					"\nxml is copied to clipboard\n" + gridXml, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void convertNetcdfQuadTreeGridFlowLinksToCsvFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a netcdf file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = new File(FileUtils.getPathWithoutExt(selectedFile.getPath()) + "-flow-links.csv");
		try {
			final Geometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(selectedFile, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
			Grids.exportToCsvFile(saveFile, geometry);
			final String gridXml = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
			ClipboardUtils.setText(gridXml);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile +
					"\nxml is copied to clipboard\n" + gridXml, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Exports the station name and x and y coordinate variables to "<name>-stations.csv".
	private void convert3DiStationsToCsvFile(ActionEvent event) {
		final File selectedFile = askImportFile("Choose a 3Di netcdf his file", "nc");
		if (selectedFile == null)
			return;
		final File saveFile = new File(FileUtils.getPathWithoutExt(selectedFile.getPath()) + "-stations.csv");
		try {
			String[] columns = new String[]{"station_name", "station_x_coordinate", "station_y_coordinate"};
			NetcdfToCsvUtils.exportToCsv(selectedFile, saveFile, columns);
			JOptionPane.showMessageDialog(parent, "File written to " + saveFile, "Convert", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void packDbfFiles(final ActionEvent event) {
		// Runs packing of the config dbf files on a background thread.
		new Thread(environment.getDataStore().getConfig()::packDbfFiles, "_Pack dbf files").start();
	}

	private void exportDbfAsCsvActionListener(final ActionEvent event) {
		final File directory = askExportDir();
		if (directory == null)
			return;
		new Thread(() -> environment.getDataStore().getConfig().exportDbfAsCsv(directory), "_Export dbf as csv").start();
	}

	// Converts ascii grids into a coverage tile archive. The datum comes from the .prj file next
	// to the first selected file, or else from a list of datum names and EPSG codes with
	// Rijksdriehoekstelsel preselected. Cancel at any prompt returns before the thread starts.
	private void convertAsciiGridFilesToCoverageTileArchive(final ActionEvent event) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(currentConvertDir);
		fileChooser.setDialogTitle("Select one or more ascii grid files");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(false);
		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		currentConvertDir = fileChooser.getCurrentDirectory();
		final File[] ascFiles = fileChooser.getSelectedFiles();
		if (ascFiles.length == 0)
			return;

		final GeoDatum geoDatum;
		final File prjFile = FileUtils.getFileWithOtherExtension(ascFiles[0], "prj");
		if (prjFile.exists()) {
			try {
				geoDatum = WktGeoToolsGeoDatums.get(FileUtils.readText(prjFile), null);
			} catch (final IOException e) {
				log.error(e.getMessage());
				return;
			}
		} else {
			final String[] ids = Clasz.strings.join(Clasz.strings.newArrayFromMapped(GeoDatum.getAll(),
					GeoDatum::getName), EpsgGeoToolsGeoDatums.getAllEpsgCodes());
			Arrays.sort(ids);
			final String geoDatumId = (String) JOptionPane.showInputDialog(parent, "Select geo datum", "Select", JOptionPane.QUESTION_MESSAGE, null, ids, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
			if (geoDatumId == null)
				return;
			geoDatum = GeoDatum.get(geoDatumId);
		}

		// Defaults to 1, so values are kept as they are unless another factor is given.
		final float scaleFactor = (float) askPositiveNumber("Specify 0.01 to convert from cm to m", "Scale factor", 1);
		if (Float.isNaN(scaleFactor))
			return;

		// Defaults to 0.01 as the value resolution passed to the tiler.
		final float valueResolution = (float) askPositiveNumber("Specify 0.02 to use an accuracy of 2 cm for the elevation", "Value resolution", 0.01d);
		if (Double.isNaN(valueResolution))
			return;

		final File ctaFile = askExportFile(FileUtils.getNameWithoutExt(ascFiles[0]), "cta");
		if (ctaFile == null)
			return;

		// Entered in MB and turned into bytes, so the default 2000 gives 2000 × 1024 × 1024 =
		// 2,097,152,000 bytes per file.
		final double splitSize = askPositiveNumber("Maximum size per output file (MB)", "Split output cta files", 2000d) * 1024 * 1024;
		if (Double.isNaN(splitSize))
			return;

		new Thread(() -> convertAsciiGridFilesToCoverageTileArchiveRunnable(valueResolution, geoDatum, scaleFactor, ascFiles, ctaFile, (long) splitSize), "_Convert asc to cta").start();
	}

	// The value resolution is set before tiles are created, and the tiler is closed even after a
	// failure; errors are logged.
	private static void convertAsciiGridFilesToCoverageTileArchiveRunnable(
			final float valueResolution,
			final GeoDatum geoDatum,
			final float scaleFactor,
			final File[] ascFiles,
			final File ctaFile,
			final long splitSize) {
		try {
			final CoverageTiler builder = new CoverageTiler();
			try {
				builder.setValueResolution(valueResolution);
				builder.createTiles(geoDatum, scaleFactor, ascFiles);
				builder.writeToFiles(ctaFile, splitSize);
			} finally {
				builder.close();
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Converts an sll file to shp, shx and, if missing, dbf. The file is read in WGS 1984 first.
	// When its extra header text is "Ordnance Survey Great Britain 1936", it is read again with
	// the CorruptOsgb1936SllPoint datum and converted to WGS 1984. An existing shp stops the
	// conversion after reading.
	private void convertSllToShp(final ActionEvent event) {
		final File sllFile = askImportFile("Select a sll file", "sll");
		if (sllFile == null)
			return;

		try {
			final GeoMultiPoints geoPoints;
			final boolean osgb1936;
			final ShapeFileType type;
			try (ShapeFileReader reader = new ShapeFileReader(sllFile, GeoDatum.WGS_1984, true)) {
				osgb1936 = new String(reader.getAdditionalHeaderBytes()).equals("Ordnance Survey Great Britain 1936");
				geoPoints = reader.readAll();
				type = reader.getType();
			}
			final GeoMultiPoints result;
			if (osgb1936) {
				try (ShapeFileReader reader = new ShapeFileReader(sllFile, CorruptOsgb1936SllPoint.GEO_DATUM, true)) {
					final GeoMultiPoints erroneousOsgb1936Coordinates = reader.readAll();
					result = erroneousOsgb1936Coordinates.convert(GeoDatum.WGS_1984);
				}
			} else {
				result = geoPoints;
			}
			final File shpFile = FileUtils.getFileWithOtherExtension(sllFile, "shp");
			final File shxFile = FileUtils.getFileWithOtherExtension(sllFile, "shx");
			if (shpFile.exists()) {
				JOptionPane.showMessageDialog(parent, "Shape file already exists", "INFO", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The shp and shx files are written from the same points; only the third argument
			// differs, true for the index file.
			try (ShapeFileWriter writer = new ShapeFileWriter(shpFile, type, false, false, Clasz.bytes.emptyArray())) {
				writer.write(result);
			}
			try (ShapeFileWriter writer = new ShapeFileWriter(shxFile, type, true, false, Clasz.bytes.emptyArray())) {
				writer.write(result);
			}
			final File dbfFile = FileUtils.getFileWithOtherExtension(sllFile, "dbf");
			// A dbf is created only when absent, with one numeric INDEX column of width 10 and one
			// row per point, each set to Integer.MIN_VALUE.
			if (!dbfFile.exists()) {
				try (DBaseFileWriter dBaseWriter = new DBaseFileWriter(dbfFile, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
					dBaseWriter.setRows(result.size());
					final DBaseColumn indexColumn = dBaseWriter.addNumericColumn("INDEX", 10, 0);
					dBaseWriter.writeHeader();
					final int count_ = result.size();
					for (int i = 0; i < count_; i++) {
						dBaseWriter.setInteger(indexColumn, i, Integer.MIN_VALUE);
						dBaseWriter.writeRow();
					}
					dBaseWriter.writeEndOfFileMark();
				}
			}
			// The warning is shown after every successful conversion, because the output is in
			// lat/long and loses detail below 5 meter.
			JOptionPane.showMessageDialog(parent, "The created shp file not equals the original shp file\n" +
					"The generated shp is converted to lat/long and details < 5 meter are lost", "WARNING", JOptionPane.WARNING_MESSAGE);
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void convertDbfDbzToCsv(final ActionEvent event) {
		final File dBaseFile = askImportFile("Select a dbf/dbz file", "dbf", "dbz");
		if (dBaseFile == null)
			return;
		try {
			// The csv is written next to the input with the same name.
			DBaseUtils.convertDBaseToCsv(dBaseFile, FileUtils.getFileWithOtherExtension(dBaseFile, "csv"));
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Adds the chosen certificate to the root config .truststore, or to a new client.truststore in
	// the region folder when none is found. The entry alias is the certificate file name, so
	// adding the same file again replaces its entry. Errors log only their message.
	private void convertCertificateToKeystoreFile(final ActionEvent event) {
		final File cerFile = askImportFile("Select a sll certificate file", "cer", "cert");
		if (cerFile == null)
			return;

		try {
			KeyStore keyStore;
			File truststore = FewsInstance.getRootConfigFile(".truststore");
			if (truststore == null) {
				truststore = new File(FewsInstance.getRegionDir(), "client.truststore");
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);
			} else {
				keyStore = KeyStore.getInstance(truststore, "<KEYSTORE_PASSWORD>".toCharArray());
			}
			keyStore.setCertificateEntry(cerFile.getName(), loadCertificate(cerFile));
			try (OutputStream os = FileUtils.newOutputStream(truststore)) {
				keyStore.store(os, "<KEYSTORE_PASSWORD>".toCharArray());
			}
			log.info("{} added to {}", cerFile.getName(), truststore);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	// checkValidity throws for a certificate that is expired or not yet valid, so such a
	// certificate is never added.
	private static X509Certificate loadCertificate(final File file) throws CertificateException, IOException {
		final CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		try (FileInputStream is = new FileInputStream(file)) {
			X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(is);
			x509Certificate.checkValidity();
			return x509Certificate;
		}
	}

	// Repeats the prompt until a number above zero is entered; cancel returns NaN. Text that
	// cannot be parsed gives -1 and, like 0, asks again.
	private double askPositiveNumber(final String message, final String title, final double defaultValue) {
		while (true) {
			final String answer = (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null,
					TextUtils.format(defaultValue, TextUtils.getDecimalSeparator(), 0, 10, new char[20]));
			if (answer == null)
				return Double.NaN;
			final double value = TextUtils.tryParseDouble(answer, TextUtils.getDecimalSeparator(), -1d);
			if (value > 0d)
				return value;
		}
	}

	private void terminateLocalTaskRunsActionListener(final ActionEvent event) {
		final LocalTaskDispatcher localDispatcher = environment.getLocalTaskDispatcher();
		// Without a local task dispatcher there is nothing to terminate.
		if (localDispatcher == null)
			return;
		localDispatcher.terminateRunningAndPending();
	}

	// Apply switches on water coach mode and sets both the virtual time and the system time to the
	// chosen time; the dialog starts at the current virtual time.
	private void setWaterCoachWallClockTimeActionListener(final ActionEvent event) {
		final DateTimeSelectDialog dialog = new DateTimeSelectDialog(parent, SimpleEquidistantTimeStep.MINUTE, environment.getDateFormat(), environment.getDateFormat().getTimeZone());
		dialog.setApplyListener(event1 -> {
			environment.setWaterCoachMode(true);
			VirtualTime.setWaterCoachTime(dialog.getTime());
			environment.setSystemTime(dialog.getTime());
		});
		dialog.setTime(VirtualTime.currentTimeMillis());
		dialog.setTitle("Water coach wall clock time");
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

	private void selectByAttributesActionListener(final ActionEvent event) {
		// Only one attribute panel is opened; the selection is handed to it after launch.
		if (FewsInstance.getLauncher().getRunningPlugin(AttributePanel.class) != null)
			return;
		final AttributePanel plugin = new AttributePanel();
		FewsInstance.getLauncher().launchFewsExplorerPlugin(plugin, null, "Attributes", plugin.getIcon(), true);
		plugin.setFewsExplorerSelection(environment.getSelection());
	}

	// Converts every .fi file under the chosen folder to .xml first, then each .bin file that has
	// an .xml of the same name. The order matters, because the first pass can create the xml the
	// second pass reads.
	private void convertFiAndBinToXml(final ActionEvent event) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(currentConvertDir);
		fileChooser.setDialogTitle("Choose directory with FI and BIN files");
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		currentConvertDir = fileChooser.getCurrentDirectory();
		final File directory = fileChooser.getSelectedFile();
		for (File fiFile : FileUtils.searchDirectoryStructure(directory, FileUtils.getExtFilter("fi"))) {
			convertFiToXml(fiFile, FileUtils.getFileWithOtherExtension(fiFile, "xml"));
		}
		for (File binFile : FileUtils.searchDirectoryStructure(directory, FileUtils.getExtFilter("bin"))) {
			if (FileUtils.getFileWithOtherExtension(binFile, "xml").exists())
				convertBinToXml(binFile);
		}
	}

	// Copies the FastInfoset content as xml indented by 4 spaces. The transaction is committed
	// only after the transform completes; errors are logged per file and the loop goes on.
	private static void convertFiToXml(final File fiFile, final File xmlFile) {
		log.info("Convert " + fiFile);
		try {
			// Identity transformer that copies the FastInfoset content as indented xml
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();

			try (Transaction transaction = new Transaction()) {
				// Read FastInfoset binary file
				try (InputStream sourceStream = FileUtils.newBufferedInputStream(fiFile)) {
					// Write xml file
					try (OutputStream targetStream = FileUtils.newBufferedOutputStream(xmlFile, transaction)) {
						transformer.setOutputProperty(OutputKeys.INDENT, "yes");
						transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
						transformer.transform(new FastInfosetSource(sourceStream), new StreamResult(targetStream));
						transaction.commit();
					}
				}
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Reads the .xml of the same name as PI time series and writes it as PI 1.14 to a .bin.xml
	// file, keeping the parser's time zone.
	private static void convertBinToXml(final File binFile) {
		log.info("Convert " + binFile);
		final File fromFile = FileUtils.getFileWithOtherExtension(binFile, "xml");
		final File toFile = FileUtils.getFileWithOtherExtension(binFile, "bin.xml");
		try {
			final PiTimeSeriesParser parser = new PiTimeSeriesParser();
			final Serializer serializer = new PiTimeSeriesSerializer(PiVersion.VERSION_1_14);
			TimeSeriesUtils.read(fromFile, parser).write(toFile, serializer, parser.getTimeZone());
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Loops until cancel: a missing folder is created one level deep, and a file or a non-empty
	// folder is refused with a message. Only an empty folder is returned.
	private File askExportDir() {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle("Choose an export dir");
		fileChooser.setAcceptAllFileFilterUsed(false);

		while (fileChooser.showSaveDialog(parent) != JFileChooser.CANCEL_OPTION) {
			final File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return null;
			if (!selectedFile.exists() && !selectedFile.mkdir()) {
				JOptionPane.showMessageDialog(parent, "Can not create dir " + selectedFile);
				continue;
			}
			if (!selectedFile.isDirectory()) {
				JOptionPane.showMessageDialog(parent, "Selected file is not a directory " + selectedFile);
				continue;
			}
			final File[] files = selectedFile.listFiles();
			assert files != null;
			if (files.length == 0)
				return selectedFile;
			JOptionPane.showMessageDialog(parent, "Selected dir is not empty " + selectedFile);
		}
		return null;
	}

	// Asks for a file without a default name.
	private File askExportFile(final String extension) {
		return askExportFile(null, extension);
	}

	private File askExportFile(final String defaultName, final String extension) {
		return getFileToSave(parent, "Choose an export file", defaultName, extension);
	}

	// The selected name always gets the given extension, so "report.txt" with "csv" becomes
	// "report.csv". Folders and existing files are refused and the dialog is shown again; cancel
	// returns null.
	private static File getFileToSave(final Component component, final String title, final String defaultName, final String extension) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle(title);
		fileChooser.setFileFilter(new SimpleFileFilter(extension));
		if (defaultName != null)
			fileChooser.setSelectedFile(new File(FewsInstance.getRegionDir(), defaultName + "." + extension));
		while (fileChooser.showSaveDialog(component) == JFileChooser.APPROVE_OPTION) {
			final File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return null;
			if (selectedFile.isDirectory()) {
				JOptionPane.showMessageDialog(component, "Selected file is a directory " + selectedFile);
				continue;
			}
			final File exportFile = FileUtils.getFileWithOtherExtension(selectedFile, extension);
			if (!exportFile.exists())
				return exportFile;
			JOptionPane.showMessageDialog(component, "File already exists " + exportFile);
		}
		return null;
	}

	// Shows a monitor while the chooser is built and closes it before the first dialog. The filter
	// matching the extension is preselected. Switching filters swaps the file extension, adding a
	// counter when the name exists. The dialog repeats until the file matches one of the filters.
	private static File getFileOrDirectoryToSave(final Component component, final String title, final String defaultName, final String extension,
												 final SimpleFileFilter[] filters) {
		final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(component, "FEWS");
		progressMonitor.setIndeterminate(true);
		progressMonitor.setNote("Load File Dialog");
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.setFocusable(false);
		progressMonitor.show();

		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle(title);
		// Starts with the first filter; the loop then adds them all and picks the one whose first
		// extension equals the requested extension.
		fileChooser.setFileFilter(filters[0]);
		for (SimpleFileFilter fileFilter : filters) {
			fileChooser.addChoosableFileFilter(fileFilter);
			if (fileFilter.getExtension(0).equals(extension))
				fileChooser.setFileFilter(fileFilter);
		}

		fileChooser.addPropertyChangeListener(evt -> {
			if (!JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(evt.getPropertyName()))
				return;
			final JFileChooser target = (JFileChooser) evt.getSource();
			final SimpleFileFilter oldFilter = (SimpleFileFilter) evt.getOldValue();
			final SimpleFileFilter newFilter = (SimpleFileFilter) evt.getNewValue();

			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null) {
				// File not chosen yet, get filename from text field
				if (!(fileChooser.getUI() instanceof BasicFileChooserUI))
					return; // Can't access text field
				final BasicFileChooserUI ui = (BasicFileChooserUI) fileChooser.getUI();
				// Without a selection, the typed file name is read from the text field of a
				// BasicFileChooserUI; other UIs leave the name unchanged.
				selectedFile = new File(fileChooser.getCurrentDirectory(), ui.getFileName());
			}

			File fileWithNewFilter = selectedFile;

			// The old extension is removed only when it equals the old filter's first extension,
			// so "local.derby" loses ".derby" but "local.tmp" keeps ".tmp".
			if (oldFilter != null && oldFilter.getExtension(0).equals(FileUtils.getFileExt(fileWithNewFilter))) {
				fileWithNewFilter = new File(FileUtils.getPathWithoutExt(fileWithNewFilter.getPath()));
			}
			if (newFilter != null) {
				final String basePath = fileWithNewFilter.getPath();
				final String newExtension = '.' + newFilter.getExtension(0);
				// The new extension is added, with a counter when that file exists: "local.fdb",
				// then "local0.fdb", "local1.fdb".
				fileWithNewFilter = new File(basePath + newExtension);

				int count = 0;
				while (fileWithNewFilter.exists())
					fileWithNewFilter = new File(basePath + count++ + newExtension);
			}

			if (fileWithNewFilter.equals(selectedFile)) {
				// File is the same -> no change
				return;
			}

			target.setSelectedFile(fileWithNewFilter);
		});

		if (defaultName != null)
			fileChooser.setSelectedFile(new File(FewsInstance.getRegionDir(), defaultName + "." + extension));

		while (true) {
			// Closing an already closed monitor on later passes has no effect on the loop.
			progressMonitor.close();
			final boolean status = fileChooser.showSaveDialog(component) == JFileChooser.APPROVE_OPTION;
			if (!status)
				return null;
			final File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return null;
			if (ObjectArrayUtils.anyMatch(filters, filter -> filter.accept(selectedFile))) {
				return selectedFile;
			}
		}
	}

	// Given extensions become the default filter, and an "All files" filter is offered next to it;
	// without extensions the accept-all filter is off and no filter is set.
	private File askImportFile(final String title, final String... extensions) {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle(title);
		fileChooser.setAcceptAllFileFilterUsed(false);
		if (extensions != null && extensions.length > 0) {
			fileChooser.setFileFilter(new SimpleFileFilter(extensions, null));
			fileChooser.addChoosableFileFilter(new SimpleFileFilter(new String[]{"*"}, "All files (*.*)"));
		}
		if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		final File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile == null)
			return null;
		return selectedFile;
	}

	// Stops the three worker threads, then undoes init: the debug menu registration, the items,
	// the invoker and the PAUSE key dispatcher.
	@Override public void dispose() {
		ThreadUtils.stop(currentTaskThread, replicateThread, searchForDuplicateGlobalRowIdsThread);
		popupMenu.unregisterAsDebugMenu();
		popupMenu.removeAll();
		popupMenu.setInvoker(null);
		if (keyEventDispatcher != null)
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
		if (workflowNavigator != null)
			workflowNavigator.dispose();
	}

	// With all three flags off, only the name is returned. Otherwise the shown parts are joined
	// with ';'. The name is left out when ids are shown and it equals the id, and the description
	// is left out when names are shown and it equals the name. With id "H1", name "H1",
	// description "Bridge" and all flags on, the result is "H1;Bridge".
	public String getIdNameDescription(String id, String name, String description) {
		if (!idsVisible && !namesVisible && !descriptionsVisible)
			return name;
		final ArrayList<Object> list = new ArrayList<>(3);
		if (idsVisible && id != null) {
			list.add(id);
		}
		boolean nameIsSameAsId = idsVisible && namesVisible && name != null && name.equals(id);
		// A null name is still added when names are visible and the name does not equal the id.
		if (namesVisible && !nameIsSameAsId) {
			list.add(name);
		}
		boolean descriptionIsSameAsName = descriptionsVisible & namesVisible && description != null && description.equals(name);
		if (descriptionsVisible && (description != null) && !descriptionIsSameAsName) {
			list.add(description);
		}
		return TextUtils.join(list.toArray(), ';');
	}

	// Each pass prints the listener of the component under the mouse, then shows its field chain.
	// Yes repeats with whatever lies under the mouse then; another answer, or no component, ends
	// the loop.
	private void showComponentUnderMouse(final ActionEvent event) {
		while (true) {
			final Component component = findComponentUnderMouse();
			if (component == null)
				return;
			printListener(component);
			if (JOptionPane.showConfirmDialog(parent, getHierarchy(component), "Press OK for next mouse click", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}
	}

	// Walks up from the component, following a popup's invoker instead of its parent so the chain
	// leaves the popup. At each level it looks for fields of that container that hold any object
	// seen so far. The result is one "class.field" per line.
	private static String getHierarchy(final Component component) {
		final List<String> fields = new ArrayList<>();
		final List<Object> objects = new ArrayList<>();
		objects.add(component);
		Container container = component.getParent();
		while (container != null) {
			findFields(container, objects, fields);
			objects.add(container);
			if (container instanceof JPopupMenu) {
				container = (Container) ((JPopupMenu) container).getInvoker();
			} else {
				container = container.getParent();
			}
		}
		return TextUtils.join(fields, '\n');
	}

	// Only fields declared in nl.ixvodex classes are inspected, walking up the superclasses.
	// Fields are compared by identity with each candidate, and static fields are skipped.
	public static void findFields(final Object subject, final List<Object> candidates, final List<String> matchingFields) {
		// For each candidate, every class in the subject's hierarchy is checked. The list of
		// matches is shared across calls, so only the first match of the whole walk is copied to
		// the clipboard.
		for (Object candidate : candidates) {
			Class<?> componentClass = subject.getClass();
			do {
				// Classes outside nl.ixvodex are skipped, but their superclasses are still
				// visited.
				if (!componentClass.getName().startsWith("nl.ixvodex")) {
					componentClass = componentClass.getSuperclass();
					continue;
				}
				final Field[] fields = componentClass.getDeclaredFields();
				for (Field field : fields) {
					if (Modifier.isStatic(field.getModifiers()))
						continue;
					// setAccessible lets private fields be read; an IllegalAccessException only
					// skips that field.
					field.setAccessible(true);
					try {
						if (field.get(subject) == candidate) {
							matchingFields.add(field.getDeclaringClass().getName() + '.' + field.getName());
							if (matchingFields.size() == 1)
								ClipboardUtils.setText(field.getDeclaringClass().getName() + '.' + field.getName());
						}
					} catch (final IllegalAccessException ignore) {
					}
				}
				componentClass = componentClass.getSuperclass();
			} while (componentClass != null);
		}
	}

	// Prints only the first action listener to standard out: a plain listener by its text, a
	// decorator by the filtered stack trace it recorded. Other components and buttons without
	// listeners print nothing.
	public static void printListener(final Object component) {
		if (!(component instanceof AbstractButton))
			return;
		final ActionListener[] actionListeners = ((AbstractButton) component).getActionListeners();
		if (actionListeners.length == 0)
			return;
		final ActionListener listener = actionListeners[0];
		if (!(listener instanceof ActionListenerDecorator)) {
			System.out.println("ACTION LISTENER");
			System.out.println(listener);
			return;
		}
		final StackTraceElement[] stackTraceElements = ((ActionListenerDecorator) listener).getStackTrace();
		if (stackTraceElements == null)
			return;
		System.out.println("ACTION LISTENER");
		System.out.println(TextUtils.join(filterStackTrace(stackTraceElements), "\n "));
	}

	// Keeps only nl.ixvodex frames, leaving out the nl.ixvodex.util.swing helpers, so the frame
	// that created the listener is visible.
	private static StackTraceElement[] filterStackTrace(final StackTraceElement[] stackTraceElements) {
		final ArrayBuilder<StackTraceElement> builder = Clasz.stackTraceElements.newArrayBuilder();
		for (StackTraceElement element : stackTraceElements) {
			if (element.getClassName().startsWith("nl.ixvodex") &&
					!element.getClassName().startsWith("nl.ixvodex.util.swing"))
				builder.add(element);
		}
		return builder.build();
	}

	// Uses the first window that holds the mouse, children included, and converts the screen
	// position to that window to find the deepest component. Returns null when no window holds the
	// mouse.
	private static Component findComponentUnderMouse() {
		final Window window = findWindow();
		if (window == null)
			return null;
		final Point point = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(point, window);
		return SwingUtilities.getDeepestComponentAt(window, point.x, point.y);
	}

	private static Window findWindow() {
		for (Window window : Window.getWindows()) {
			if (window.getMousePosition(true) != null)
				return window;
		}
		return null;
	}

	// Collects the global row ids of each table in turn and adds them to one set for all tables. A
	// duplicate within a table is logged by the per-table search. A duplicate across tables is
	// logged once for each earlier table that holds it. Sets of tables not yet read are still null
	// and are skipped.
	private void searchForDuplicateGlobalRowIds() {
		ThreadUtils.stop(searchForDuplicateGlobalRowIdsThread);
		final RowIdSet rowIdSet = new RowIdSet();
		final RowIdSet[] rowIdSets = new RowIdSet[FewsSqlUtils.ALL_TABLES.size()];

		searchForDuplicateGlobalRowIdsThread = new Thread(() -> {
			try {
				for (int i = 0; i < rowIdSets.length; i++) {
					final String tableName = (String) FewsSqlUtils.ALL_TABLES.get(i);
					rowIdSets[i] = searchForDuplicateGlobalRowIds(tableName);
					rowIdSets[i].forEach(rowId -> {
						try {
							rowIdSet.extend(rowId);
						} catch (DuplicateException de) {
							for (int iSet = 0; iSet < rowIdSets.length; iSet++) {
								if (rowIdSets[iSet] == null) continue;
								final String set_TableName = (String) FewsSqlUtils.ALL_TABLES.get(iSet);
								// Skips the set of the table currently being read.
								if (set_TableName == tableName) continue;
								if (rowIdSets[iSet].contains(rowId))
									log.error(rowId + " exist in table " + tableName + " and " + set_TableName);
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

	// Returns an empty set for a table missing from the local data source, so that table adds
	// nothing to the cross-table check.
	private RowIdSet searchForDuplicateGlobalRowIds(String tableName) throws Exception {
		final ExtendedDataSource dataSource = environment.getDataSource();
		final RowIdSet rowIdSet = new RowIdSet();
		if (!dataSource.getLocal().tableExists(tableName))
			return rowIdSet;

		log.info("Start searching for duplicate global row ids for " + tableName);
		dataSource.getLocal().executeQuery("SELECT globalRowId FROM " + tableName, resultSet -> {
			resultSet.forEach(() -> {
				final long globalRowId = resultSet.getLong("globalRowId");
				try {
					rowIdSet.extend(globalRowId);
				} catch (DuplicateException e) {
					log.error("Duplicate global row id " + globalRowId + " in " + tableName + " table");
				}
			});
		});
		return rowIdSet;
	}

	// Runs in the single task slot and resets the slot in finally, so the next task can start
	// right after it ends.
	private void deleteChildlessTaskRunsAndChildlessSingleTasks(ActionEvent event) {
		if (!ensureCurrentTaskFinished())
			return;
		currentTaskThread = new Thread(() -> {
			try {
				deleteChildlessTaskRunsAndChildlessSingleTasks();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			} finally {
				currentTaskThread = ThreadUtils.DEAD_THREAD;
			}
		}, "_deleteChildlessTaskRunsAndChildlessSingleTasks");
		currentTaskThread.start();
	}

	// Waits for the initial refresh, resets the availability flags and validates and compacts the
	// indices. It then marks each task run that still has module run tables, reports, module runs
	// or warm states. Childless completed or terminated runs older than one day, and unused single
	// tasks older than one day, are gathered into one deletion.
	private void deleteChildlessTaskRunsAndChildlessSingleTasks() throws Exception {
		final DataStore dataStore = environment.getDataStore();
		dataStore.getRuns().waitForInitialRefresh();

		// Reset cascade delete visibility marks
		dataStore.getRuns().getSystemActivityDescriptors().forEach(SystemActivityDescriptor::resetAvailableFlags);
		dataStore.getRuns().getTaskRunDescriptors().forEach(TaskRunDescriptor::resetAvailableFlags);

		// Validate indices
		environment.validateAndCompactIndices();
		// The first loop waits for the compaction started just above to begin, the second for it
		// to end, so marking works on compacted indices.
		while (!dataStore.getRuns().isCompactIndexFilesRunning())
			ThreadUtils.sleep(10L);
		while (dataStore.getRuns().isCompactIndexFilesRunning())
			ThreadUtils.sleep(1000L);

		// Keep all single tasks not to be deleted
		final HashSet<TaskDescriptor> doNotDeleteTaskDescriptors = new HashSet<>();

		// Mark the task runs that still have module run tables, reports, module runs or warm states
		CollectionUtils.forEachWhere(dataStore.getRuns().getModuleRunTables(),
				moduleRunTable -> !moduleRunTable.isDeleted(),
				moduleRunTable -> moduleRunTable.getTaskRunDescriptor().markModuleRunTableLocallyAvailable());
		// Module run tables and reports count only when not deleted, while every module run and
		// warm state counts.
		CollectionUtils.forEachWhere(dataStore.getRuns().getReports(),
				report -> !report.isDeleted(),
				report -> report.getTaskRunDescriptor().markReportLocallyAvailable());
		CollectionUtils.forEach(dataStore.getRuns().getModuleRunDescriptors(),
				moduleRunDescriptor -> moduleRunDescriptor.getTaskRunDescriptor().markModuleRunDescriptorAvailable());
		CollectionUtils.forEach(dataStore.getRuns().getWarmStates(),
				warmState -> warmState.getTaskRunDescriptor().markWarmStateLocallyAvailable());

		// Collect the rows to delete
		final String deleteFilename = "F12_delete_childless";
		// The builder records the global row id regeneration time and the "F12_delete_childless"
		// name under which the deletion is processed.
		final long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataStore.getDataSource());
		final DeletedRowsBuilder builder = new DeletedRowsBuilder(globalRowIdRegenerationTime, deleteFilename);

		// Keep the single tasks of the task runs that are kept
		CollectionUtils.forEachWhere(dataStore.getRuns().getTaskRunDescriptors(),
				taskRunDescriptor -> !taskRunDescriptor.isDeleted() && !taskRunDescriptor.isChildlessAndCompletedOrTerminatedAndOlderThanOneDay(),
				taskRunDescriptor -> {
					// Single tasks of kept task runs go into doNotDeleteTaskDescriptors, so the
					// task pass below cannot delete a task a kept run still uses.
					log.info("Keep task run %s", taskRunDescriptor);
					final TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
					if (isSingleTask(taskDescriptor)) {
						doNotDeleteTaskDescriptors.add(taskDescriptor);
					}
				});

		final AtomicInteger taskRunDescriptorsCount = new AtomicInteger(0);
		final AtomicInteger taskDescriptorsCount = new AtomicInteger(0);

		CollectionUtils.forEachWhere(dataStore.getRuns().getTaskRunDescriptors(),
				taskRunDescriptor -> !taskRunDescriptor.isDeleted() && taskRunDescriptor.isChildlessAndCompletedOrTerminatedAndOlderThanOneDay(),
				taskRunDescriptor -> {
					log.info("Scan task run rows for deletion %s", taskRunDescriptor);
					taskRunDescriptorsCount.incrementAndGet();

					// Delete TaskRunDescriptor
					builder.addForEach("ModuleInstanceRuns".toUpperCase(), dataStore.getRuns().getModuleRunDescriptors().getGlobalRowIds(taskRunDescriptor));
					builder.addForEach("TaskRunCompletions".toUpperCase(), taskRunDescriptor.getCompletionGlobalRowIds());
					builder.addForEach("ArchiveMetaData".toUpperCase(), taskRunDescriptor.getArchiveMetaDataGlobalRowIds());
					builder.addForEach("TaskRuns".toUpperCase(), taskRunDescriptor.getGlobalRowIds());

					// Delete SystemActivityDescriptor after one day
					dataStore.getRuns().getSystemActivityDescriptors().tryUpdateExpiryTime(taskRunDescriptor.getSystemActivityDescriptor(), System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
				});

		// Also delete single tasks older than one day that are not used by a kept task run and are not pending, running or suspended
		final TasksTable taskTable = new TasksTable(dataStore.getDataSource());
		// A task is deleted only if not deleted yet, older than 24 × 60 × 60 × 1000 = 86,400,000
		// ms, a single task, not used by a kept run, and not pending, running or suspended.
		CollectionUtils.forEachWhere(dataStore.getRuns().getTaskDescriptors(),
				taskDescriptor -> !taskDescriptor.isDeleted() && taskDescriptor.getCreationTime() < System.currentTimeMillis() - 24 * 60 * 60 * 1000L &&
						isSingleTask(taskDescriptor) &&
						!doNotDeleteTaskDescriptors.contains(taskDescriptor) &&
						!isPendingOrRunningOrSuspended(taskTable, taskDescriptor),
				taskDescriptor -> {
					log.info("Scan task row for deletion %s", taskDescriptor);
					taskDescriptorsCount.incrementAndGet();
					final long taskId = dataStore.getRuns().getTaskDescriptors().getGlobalRowId(taskDescriptor);
					// A global row id of -1 means the task has no row, so nothing is added.
					if (taskId != -1)
						builder.add("Tasks".toUpperCase(), taskId);
				});

		// Start deleting
		log.info("Start deleting %s task runs and %s tasks", taskRunDescriptorsCount, taskDescriptorsCount);

		// An empty set of already processed ids and Long.MAX_VALUE are passed, and the deletion
		// gets a new global row id from the sequence.
		DeletedRowsProcessor processor = new DeletedRowsProcessor(dataStore.getDataSource(), deleteFilename, new RowIdSet(), Long.MAX_VALUE);
		processor.deleteRows(builder.build(Sequences.getNewGlobalRowId(dataStore.getDataSource())));

		log.info("Finished deleting childless task runs and childless single tasks");
	}

	// A task missing from the tasks table counts as not active and may be deleted; status P, R or
	// S keeps it.
	private static boolean isPendingOrRunningOrSuspended(TasksTable taskTable, TaskDescriptor taskDescriptor) throws SQLException {
		final Task task = taskTable.getTask(taskDescriptor.getId());
		if (task == null) {
			return false;
		}

		final char taskStatus = task.getTaskStatus();
		// pending, running, suspended
		return CharArrayUtils.contains(new char[]{'P', 'R', 'S'}, taskStatus);
	}

	// A task is single when its task type is a SingleTask instance.
	private static boolean isSingleTask(final TaskDescriptor singleTasks) {
		return singleTasks.getTaskProperties().getTaskType() instanceof SingleTask;
	}
}
