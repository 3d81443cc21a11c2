/*
 * Main window of the client. It shows filter, location, parameter and task-run lists beside a map
 * and keeps their selections, status icons, map symbols, polygons and labels in step. Swing
 * listeners on the trees, the task-run list and the map update the ExplorerFilters,
 * ExplorerLocations, ExplorerParameters and ExplorerTaskRuns models, then recompute the visuals
 * from the shared timeSeriesInfos. A background thread wakes every 100 ms, turns data-store change
 * flags into reloads of timeSeriesInfos and schedules downloads. A 500 ms Swing timer then redraws
 * through updateUI when iconsDirty is set. A second thread polls the archive server for the status
 * bar, a debug popup menu holds maintenance actions, and the "docking" global property chooses
 * between fixed split panes and docked displays.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMRect;
import com.xduke.xswing.DataTipManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.PanelHeadersComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ShortcutsThumbnailModel;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailModelFactory;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.XmlPersistenceDelegatePlus;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.PlotsTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.fews.system.plugin.dataImport.Grib2TimeSeriesParser;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowTestRun;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowTestRunException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.HeaderPanel;
import nl.ixvodex.lib.avimoviemaker.AviRecorder;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.IndexToolTipGenerator;
import nl.ixvodex.libx.openmap.LocationLabelLayer;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.libx.openmap.NorthArrowLayer;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.ScaleBarLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconBackground;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.sql.DatabaseTableSpaceAnalyser;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.FocusOrder;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.jvnet.fastinfoset.FastInfosetSource;
import org.branofen.xing.mydoggy.TabbedContentManagerUI;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTabbedContentManagerUI;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;
import skt.swing.search.TreeFindAction;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {

	/**
	 * Class-path resource that applyLayout reads when the requested layout file cannot be found in
	 * the root config directory. If this resource is missing as well, applyLayout ends the
	 * process.
	 */
	public static final String DEFAULT_LAYOUT_URL = "nl/ixvodex/fews/gui/plugin/dockable/mydoggy/defaultlayout.xml";

	private static final Logger log = Logger.getLogger(FewsExplorer.class);

	/**
	 * Set once in the constructor, which rejects null. Nearly every method reads the data store,
	 * time zero, session and date formats through it.
	 */
	private FewsExplorerEnvironment environment = null;
	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;
	/**
	 * Raised while the code sets tree or list selections itself, so the selection listeners return
	 * at once instead of treating the change as a user action and running the whole update chain
	 * again. It is also checked by the menu actions and by the status bar timer.
	 */
	private volatile boolean disableEvents = false;

	private RegionConfig activeRegionConfig;
	private ExplorerComplexType activeExplorerConfig = null;

	private ExplorerParameters parameters = new ExplorerParameters();
	private ExplorerParameterNode explorerParameterRootNode = null;

	private ExplorerLocations locations = new ExplorerLocations();
	private ExplorerFilters filters = new ExplorerFilters();
	/**
	 * Map extent id that zoomToFilterExtent last zoomed to. It stays null until a selected filter
	 * has an extent id known to the map; while it is null, the startup timer in setVisible zooms
	 * to the default extent instead.
	 */
	private String currentFilterMapExtentId = null;
	private ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
	private ExplorerOptions explorerOptions = new ExplorerOptions();


	/**
	 * Reusable point in the map's datum, created in initMap. displayMouseCoordinates converts each
	 * mouse position into it to read x and y in that datum.
	 */
	EditableGeoPoint editableGeoPoint = null;
	/**
	 * Whole numbers suit projected coordinates in metres; initMap replaces this with three
	 * decimals when the map datum is WGS 1984, whose coordinates are degrees.
	 */
	DecimalFormat mouseCoordDecimalFormat = new DecimalFormat("#0"); 

	private boolean verboseLocationToolTipsVisible = false; 

	/**
	 * Union of the relative view periods of every time series set in the active region's filters,
	 * computed by initRelativeViewPeriod and handed out through getSelection.
	 */
	private RelativePeriod currentRelativeViewPeriod;

	/**
	 * Status summary of the time series in the filters. The loader thread replaces it and the icon
	 * updates on the event thread read it. Callers set it to NONE together with
	 * timeSeriesInfosDirty whenever time zero or the task-run selection changes, so the next pass
	 * reads everything again.
	 */
	private TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Reload request for the loader thread. The thread clears it with getAndSet before loading, so
	 * a request that arrives during a load is not lost but starts another pass.
	 */
	private AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(false);
	/**
	 * Set by the insert-or-delete listener. The loader handles these changes with a back-off so
	 * that a stream of inserts does not cause a full reload on every pass.
	 */
	private AtomicBoolean timeSeriesBlobsInserted = new AtomicBoolean(false);
	/**
	 * Set by the loader after each load. The 500 ms timer calls updateUI only while it is set, and
	 * updateUI clears it.
	 */
	private AtomicBoolean iconsDirty = new AtomicBoolean(false);
	/**
	 * Hand-off from the event thread to the loader thread.
	 * detectDownloadRequiredTimeSeriesForSelectedParameter stores the infos of the selection that
	 * still need a download; the loader swaps the value back to NONE and schedules those
	 * downloads.
	 */
	private AtomicReference<TimeSeriesInfos> downloadRequiredTimeSeriesInfosForSelectedParameter =
			new AtomicReference<TimeSeriesInfos>(TimeSeriesInfos.NONE);
	/**
	 * Result of the last scheduling call. While true, updateMouseCursor shows the wait cursor.
	 */
	private boolean downloadingBlobsScheduled = false;

	/**
	 * Label switches for the trees, toggled from the debug menu. Their starting values match the
	 * initial check states given in initDebugPopUpMenu.
	 */
	private boolean namesVisibe = true;
	private boolean idsVisible = false;
	private boolean descriptionsVisibe = false;

	/**
	 * Passed into each new TimeSeriesView and read back after each load, so the state of the
	 * cache-size warning carries over from one view to the next.
	 */
	private boolean logWarningCacheSizeIsTooSmallWarning = true;

	private Timer statusBarTimer;
	private Timer updateIconsTimer;

	/**
	 * Read once from the "docking" global property in the constructor. It decides between
	 * initDocking and initFrames and switches off the docking-only updates of displays, ensembles
	 * and sizes.
	 */
	protected final boolean isDocking;
	private Displays displays;
	private LayoutManager layoutManager;

	/**
	 * Non-docking layout: horizontalSplitPane puts the lists left of rightSplitPane, which puts
	 * the map above the logs. verticalSplitPane holds filters over locations, verticalSplitPane2
	 * that pair over parameters, and verticalSplitPane1 those over task runs.
	 */
	private JSplitPane rightSplitPane;
	private JSplitPane horizontalSplitPane;
	private JSplitPane verticalSplitPane2;
	private JSplitPane verticalSplitPane;
	private JSplitPane verticalSplitPane1;
	private JSplitPane verticalSplitPane3;
	private JPanel contentPane;
	private JScrollPane filterScrollPane ;
	private JScrollPane locationScrollPane ;
	private JScrollPane parameterScrollPane;
	private JScrollPane ensembleScrollPane;
	private JScrollPane taskRunScrollPane;
	private JPanel mapPanel;
	private MapBeanToolBar mapToolBar;
	private ExplorerLoggingPanel loggingPanel = null;

	/**
	 * Map shown in the map panel. initMap loads its layers, and the polygon, symbol and label
	 * layers found in it carry the selection.
	 */
	protected BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

	private HeaderPanel filterHeaderPanel = new HeaderPanel();
	private JTree filterTree = null;
	private HeaderPanel locationHeaderPanel = new HeaderPanel();
	private JTree locationTree = null;
	private JTree parameterTree = new JTree();
	private JList ensembleList = new JList();
	private HeaderPanel parameterHeaderPanel = new HeaderPanel();	
	private HeaderPanel ensembleHeaderPanel = new HeaderPanel();	
	private HeaderPanel taskRunHeaderPanel = new HeaderPanel();	
	private JList taskRunList = new JList();
	private JPopupMenu taskRunPopupMenu = new JPopupMenu();
	private JMenuItem taskRunPopupMenuItem = new JMenuItem();
	private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
	private DefaultListModel taskRunListModel = new DefaultListModel();
	private ExplorerPluginLauncher explorerPluginLauncher;
	private FewsToolBar toolBar;
	private FewsMenuBar menuBar;
	private FewsStatusBar statusBar = new FewsStatusBar();
	private DateTimeSelectDialog setCurrentTimeDialog;

	private PolygonLayer polygonLayer;
	private SymbolLayer symbolLayer;
	private LocationLabelLayer labelLayer;
	private ExplorerZoomExtentDescriptors zoomExtentDescriptors;

	/**
	 * Starts true, so the first loader pass treats the data as changed and requests a full read.
	 */
	private AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
	/**
	 * Back-off inputs for insert-triggered reloads: when the last load finished and how long it
	 * took.
	 */
	private long loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();
	private long loadTimeSeriesInfoDurationTime = 5000;

	/**
	 * Listeners registered on the data store in initGeneral and removed in dispose. Each one only
	 * raises a flag; the loader thread decides when to act on it.
	 */
	private ChangeListener timeSeriesBlobsChangeListener = new ChangeListener() {
		@Override
		public void changed() {
			timeSeriesBlobsChanged.set(true);
		}
	};

	private ChangeListener timeSeriesBlobInsertOrDeleteListener = new ChangeListener() {
		@Override
		public void changed() {
			timeSeriesBlobsInserted.set(true);
		}
	};

    private ChangeListener taskRunChangeListener = new ChangeListener() {
		@Override
		public void changed() {
			timeSeriesInfosDirty.set(true);
		}
	};

	/**
	 * Map tooltip source. It turns a symbol index into the location key stored in the symbol
	 * layer, then builds the text from that location and the info of its first parameter with
	 * data.
	 */
	private IndexToolTipGenerator symbolLayerToolTipeGenerator = new IndexToolTipGenerator() {
		@Override public String getToolTip(int index) {
			String clickedShapeKey = symbolLayer.getKey(index);
			ExplorerLocation explorerLocation = locations.get(clickedShapeKey);
			return getLocationToolTipText(explorerLocation.getLocation(), explorerLocation.getFirstParameterTimeSeriesInfo());
		}
	};

	/**
	 * A double click runs the menu bar's double-click tasks. When root handles are shown, clicks
	 * within the leftmost 10 pixels are ignored.
	 */
	private MouseListener locationTreeMouseListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() != 2 ) return ;
			if (locationTree.getShowsRootHandles() && e.getX() < 10) return ;
			menuBar.runDoubleClickTasks();
		}
	};

	/**
	 * Context menu action. It selects every visible and enabled location, mirrors that selection
	 * into the tree, refreshes parameter icons, parameter tree, polygons, map symbols and labels,
	 * and pans to the first selected location after a 1000 ms delay.
	 */
	private ActionListener selectAllLocationsAction = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			bufferedMapBean.markShapeLocotionsDirty();
			locations.deselectAll();
			for (int i = 0, n = locations.getCount(); i < n; i++) {
				ExplorerLocation location = locations.get(i);
				if (location.isVisible() && location.isEnabled()) {
					location.setSelected(true);
				}
			}
			// The tree selection is set with events off, so locationTreeValueChanged does not
			// deselect and reselect everything again.
			disableEvents = true;
			locationTree.setSelectionPaths(locations.getTreeNodeSelection());
			disableEvents = false;
			ExplorerLocation firstSelected = locations.getFirstSelected();
			if (firstSelected != null) {
				locationTree.scrollPathToVisible(new TreePath(firstSelected.getTreeNode().getPath()));
			}
			updateParameterIcons();
			loadParameterTree();
			updateSelectedPolygons();
			updateMapIcons();
			updateMapLabels();
			panToSelection(1000);
		}
	};


	/**
	 * Current order of the parameter tree. It is reset from the explorer config in
	 * initExplorerParameters and toggled by the context menu.
	 */
	private ExplorerParameters.SortOption parametersSortOption = ExplorerParameters.SortOption.DEFAULT;
	/**
	 * Check-box action: each call flips between BY_NAME and DEFAULT and rebuilds the tree in the
	 * new order.
	 */
	private ActionListener sortParametersByNameAction = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			if (parametersSortOption == ExplorerParameters.SortOption.BY_NAME) {  
				parametersSortOption = ExplorerParameters.SortOption.DEFAULT;
			}
			else {
				parametersSortOption = ExplorerParameters.SortOption.BY_NAME;
			}
			loadParameterTree();
		}
	};

	/**
	 * Context menu action: it selects all visible and enabled parameters, shows them in the tree
	 * with events off, then refreshes download detection, location icons, map symbols and labels.
	 */
	private ActionListener selectAllParametersAction = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;

			bufferedMapBean.markShapeLocotionsDirty();
			parameters.deselectAll();
			parameters.selectVisibleEnabledItems();
			disableEvents = true;
			parameterTree.setSelectionPaths(parameters.getTreeNodeSelection());
			disableEvents = false;
			ExplorerParameter firstSelected = parameters.getFirstSelected();
			if (firstSelected != null) {
				parameterTree.scrollPathToVisible(new TreePath(firstSelected.getTreeNode().getPath()));
			}
			detectDownloadRequiredTimeSeriesForSelectedParameter();
			updateLocationIcons();
			locationTree.repaint();
			updateMapIcons();
			updateMapLabels();
		}
	};

	private String requiredPermissionForDebugMenu;
	private JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();
	private JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();

	/**
	 * True while the loader thread is inside loadTimeSeriesInfos. updateMouseCursor reads it to
	 * show the wait cursor.
	 */
	private transient boolean loadingTimeSeriesInfos = false;

	/**
	 * Background loader loop. Every 100 ms it skips while init runs or the database is compacting,
	 * turns change flags into a reload request, schedules pending downloads, and when a reload is
	 * due loads timeSeriesInfos and sets iconsDirty for the timer. An interrupt during the sleep
	 * ends the loop, which dispose relies on.
	 */
	private Thread loadTimeSeriesInfosThread = new Thread("FewsExplorer Load Time Series Info Thread") {
		@Override
		public void run() {
			while (true) {
				try {
					//noinspection BusyWait
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					break;
				}

				if (initializing
						|| environment.isCompacting()
						) {
					continue;
				}

				// Without a reload request, a pass only refreshes the download-required infos of
				// the current set. A plain blob change sets the request flag but leaves this true,
				// so it gives a partial update; a deferred insert below turns the pass into a full
				// read.
				boolean onlyDownloadRequiredIcons = !timeSeriesInfosDirty.get();
				// The blob-change flag is consumed only when no local task runs, because of the
				// short-circuit; during a local run the flag stays set and is handled after the
				// task ends.
				if (!environment.isLocalTaskRunning()
						&&
						timeSeriesBlobsChanged.getAndSet(false)) {
					if (timeSeriesBlobsInserted.getAndSet(false)) {
						// Example: if the last load took 8000 ms and finished 3000 ms ago, 3000 <
						// max(5000, 8000), so both flags are set again and the insert is retried
						// on a later pass. Once 8000 ms have passed, it goes ahead as a full read.
						if (System.currentTimeMillis() - loadTimeSeriesInfoFinishedTime < Math.max(5000, loadTimeSeriesInfoDurationTime)) {
							timeSeriesBlobsInserted.set(true);
							timeSeriesBlobsChanged.set(true);
						} else {
							onlyDownloadRequiredIcons = false;
							timeSeriesInfosDirty.set(true);
						}
					} else {
						timeSeriesInfosDirty.set(true);
					}
				}
				// Runs on every pass, even without a reload, so selections made on the event
				// thread get their downloads scheduled within about 100 ms.
				scheduleDownloadRequiredTimeSeriesForSelectedParameter();
				boolean infoDirty = timeSeriesInfosDirty.getAndSet(false);
				if (!infoDirty) {
					continue;
				}

				// Load errors are only logged. The timing fields and iconsDirty are still updated,
				// so the loop keeps running and the timer still redraws.
				loadingTimeSeriesInfos = true;
				long startTime = System.currentTimeMillis();
				try {
					loadTimeSeriesInfos(onlyDownloadRequiredIcons);
				}
				catch (Exception e) {
					log.error(e.getMessage(), e);
				}
				// The duration of this load feeds the back-off test above, so slow loads space out
				// insert-triggered reloads.
				loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();
				loadTimeSeriesInfoDurationTime = loadTimeSeriesInfoFinishedTime - startTime;
				loadingTimeSeriesInfos = false;
				iconsDirty.set(true);
			}
		}
	};

	/**
	 * Archive connection state. The archive thread writes it and the status bar reads it from the
	 * event thread, hence volatile.
	 */
	private volatile String archiveName = null;
	private volatile int archiveConnectionRetryCount = 0;
	private volatile boolean archiveCatalogueIsRunning = false;
	private volatile String archiveVersion = "none";
	/**
	 * Compared with archiveVersion to choose the status-bar colour and tooltip for the archive
	 * field.
	 */
	private String implementationVersion = FewsGuiUtil.getImplementationVersion();
	/**
	 * Starts expired, so the first failure after the retry limit is logged at once;
	 * logArchiveConnectMessage then restarts it for 15 minutes.
	 */
	private Timeout archiveConnectErrorMessageTimeout = Timeout.EXPIRED;
	/**
	 * Started by the constructor only when an archive is configured, and interrupted by dispose.
	 */
	private final ExtendedThread loadArchiveConnectionStatusThread = ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable,
			"_FewsExplorer Update archive connection Thread");

	/**
	 * Polls the archive server every 10 seconds until interrupted. Each pass records whether the
	 * catalogue is running and the archive name; a failure counts towards the retry limit, an
	 * IllegalStateException stops polling for good, and an Interruption ends the thread quietly.
	 */
	private void updateArchiveConnectionStatusRunnable() {
		final Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
		// The constructor starts this thread only when an archive other than NONE is configured.
		assert(archive != Archive.NONE);

		// The version check and the archiveVersion lookup happen at most once per thread, on the
		// first transition to a known archive name.
		boolean versionChecked = false;
		while (!Thread.currentThread().isInterrupted()) {
			try {
				ArchiveServer archiveServer = ArchiveServer.getArchiveServer(
						archive.getElasticSearchURL(),
						archive.getBaseUrlServer());
				archiveCatalogueIsRunning = archiveServer.isCatalogueRunning();
				final String archiveNameFromServer = archiveServer.tryToGetArchiveNameFromServer();
				// Logs the login only when the name changes from unknown to known, not on every
				// successful poll.
				if (archiveName == null && archiveNameFromServer != null) {
					log.info("Login.Finished" + ":" + "Logged in to archive:" + archiveNameFromServer);
					if (!versionChecked) {
						versionChecked = true;
						archiveServer.checkArchiveVersionMatch(archiveNameFromServer);
						archiveVersion = FewsGuiUtil.getArchiveVersion(archiveNameFromServer);
					}
				}

				// A successful poll resets the failure count, so only consecutive failures count
				// towards the limit.
				archiveConnectionRetryCount = 0;
				archiveName = archiveNameFromServer;

				ThreadUtils.sleep(10 * 1000L);
			}
			catch (IllegalStateException e) {
				log.error("Stopped " + loadArchiveConnectionStatusThread.getName() + ", while connecting to archive", e);
				return;
			}
			catch (Exception e) {
				// Example: with a configured maximum of 3, the first three consecutive failures
				// are silent and the fourth clears the archive name and may log. The limit is read
				// again on each failure.
				archiveConnectionRetryCount++;

				int maxConnectionRetryCount =
						environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getMaxConnectionRetryCount();

				if (archiveConnectionRetryCount > maxConnectionRetryCount) {
					logArchiveConnectMessage(archive, e);
				}

				ThreadUtils.sleep(10 * 1000L);
			} catch (Interruption interruption) {
				return;
			}
		}
	}

	/**
	 * Clears archiveName, so the status bar shows not connected and the logged-off colour. The
	 * error and the detailed debug lines are written at most once per 15 minutes, however often
	 * the connection fails.
	 */
	private void logArchiveConnectMessage(Archive archive, Exception e) {
		archiveName = null;
		if (archiveConnectErrorMessageTimeout.isExpired()) {
			String message = "Login.Failed" + ":" + "It was not possible to login to the archive";
			log.error(message);
			log.debug(message, e);
			if (archiveCatalogueIsRunning) log.debug("Catalogue is running correctly");
			if (!archiveCatalogueIsRunning) log.debug("Catalogue is NOT running correctly.");
			log.debug("Archive base url: " + archive.getBaseUrlServer());
			log.debug("Archive catalogue url: " + archive.getElasticSearchURL());
			log.debug("Archive file server url: " + archive.getFileServerURL());
			log.debug("Archive data folder: " + archive.getDataFolder());
			this.archiveConnectErrorMessageTimeout = Timeout.start(15 * 60 * 1000L);
		}
	}

	/**
	 * Runs every 500 ms on the event thread. It redraws only after the loader has marked icons
	 * dirty, but updates the cursor on every tick.
	 */
	private ActionListener updateIconsTimerActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (iconsDirty.get()) {
                updateUI();
            }
            updateMouseCursor();
        }
    };

	/**
	 * The wait cursor shows while downloads are scheduled, a load runs, or a reload is pending.
	 * The identity check avoids setting the same cursor on each tick.
	 */
	private void updateMouseCursor() {
		boolean loading = downloadingBlobsScheduled || loadingTimeSeriesInfos || timeSeriesInfosDirty.get();
		Cursor cursor = loading ? Cursors.ARROW_WAIT : Cursor.getDefaultCursor();
		if (getCursor() == cursor) return;
		setCursor(cursor);
	}

	/**
	 * True until init finishes. The loader thread skips its passes while it is set, so it never
	 * reads half-built filter models.
	 */
	private transient boolean initializing = true;

	/**
	 * Builds the window on the event thread. Order matters: initGeneral creates the components and
	 * listeners, the layout code places them, init loads config into them, and only then do the
	 * timers and background threads start, so they never see a half-built explorer.
	 */
	public FewsExplorer(FewsExplorerEnvironment environment) throws ValidationException, DataStoreException {
		if (environment == null) throw new IllegalArgumentException("environment == null");
		assert EventQueue.isDispatchThread();
		this.environment = environment;
		// Registers this frame with the environment before any component is built.
		this.environment.setFewsExplorer(this);

		SimpleDateFormat simpleDateFormat = (SimpleDateFormat) FewsInstance.getEnvironment().getDateFormat();
		// The logging panel uses the instance's date pattern with the default time zone and
		// locale.
		ExplorerLoggingPanelLogAppender.setDateFormat(FastDateFormat.getInstance(simpleDateFormat.toPattern(), TimeZone.getDefault(), Locale.getDefault(), null));
		loggingPanel = new ExplorerLoggingPanel(null);

		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// The docking property defaults to false, so the classic split-pane layout applies unless
		// docking is switched on.
		String isDockingText = GlobalProperties.get("docking", String.valueOf(false));
		isDocking = Boolean.parseBoolean(isDockingText);

		final JFrame explorer = this;
		// Closing asks up to two questions. Unsaved modifiers prompt a yes/no, except in sessions
		// of type 2; then a confirm dialog, which the user may choose to skip in future, must
		// return OK. A refusal leaves the window open, because initGeneral sets
		// DO_NOTHING_ON_CLOSE.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {

                boolean hasUnsavedModifiers = FewsInstance.getDataStore().getRuns().getModifierDescriptors().hasUnsavedModifiers();
                boolean standAlone = environment.getSessionManager().getSession().getSessionTypeId() == 2;
                if (hasUnsavedModifiers && !standAlone) {
                    int option = JOptionPane.showConfirmDialog(explorer, "You have unsaved modifiers, are you sure you want to exit?", "", JOptionPane.YES_NO_OPTION);
                    if (option != JOptionPane.YES_OPTION) return;
                }

				if(e.getID() == WindowEvent.WINDOW_CLOSING &&
						(ConfirmDialog.showConfirmDialogWithSkipQuestion(explorer,
								Application.getLanguage().getString("ExitDialog.Question"),
								Application.getLanguage().getString("Global.ProductName"),
								JOptionPane.OK_CANCEL_OPTION,
								"skip_fews_exit_dialog") != JOptionPane.OK_OPTION)) {
					return;
				}
                exit();
			}
		});
		// Layout errors are only printed, so construction continues and init still runs.
		try {
			initGeneral();
			if (isDocking) {
				initDocking();
			}
			else {
				initFrames();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		statusBarTimer = new Timer(1000, updateStatusBarTimerActionListener);
		statusBarTimer.start();
		// init must follow the component setup: initMap uses mapToolBar and initMenuAndToolBar
		// adds to contentPane, both created in initGeneral.
		init();
		// Displays are added after init, because they need explorerPluginLauncher and the explorer
		// config that init sets.
		if (isDocking) {
			addDisplays();
			initVerticalSplitPaneSizes();
		}

		explorerOptions.setCurrentSystemTime(this.environment.getTimeZero());
		// Refreshes the system activities before the first updateUI, because the loader looks up
		// the session creator among them.
		this.environment.getDataStore().refresh(Collections.singleton("SYSTEMACTIVITIES"));

		// One synchronous update draws the lists. The dirty flag then makes the loader read the
		// infos for the icons.
		updateUI();
		timeSeriesInfosDirty.set(true);
		updateIconsTimer = new Timer(500, updateIconsTimerActionListener);
		updateIconsTimer.setRepeats(true);
        updateIconsTimer.start();
		loadTimeSeriesInfosThread.setPriority(Thread.NORM_PRIORITY + 1);
		loadTimeSeriesInfosThread.start();
		// The archive thread runs only when an archive is configured, matching the archive field
		// that configureStatusBar adds.
		if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) loadArchiveConnectionStatusThread.start();
		this.environment.startTimers();

		log.info("Gui.Initialized: " + Application.getLanguage().getString("FewsExplorerEventType.21"));
	}

	/**
	 * Takes the earliest relative start and latest relative end over all sets of all filters.
	 * Example: sets of -2..+1 days and -5..0 days give -5..+1 days. With no sets at all, start
	 * stays Long.MAX_VALUE and the period becomes NEVER.
	 */
	private void initRelativeViewPeriod() {
		Filters filters = activeRegionConfig.getFilters();
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		for (int i = 0, n = filters.size(); i < n; i++) {
			Filter filter = filters.get(i);
			TimeSeriesSets sets = filter.getTimeSeriesSets();
			for (int j = 0, m = sets.size(); j < m; j++) {
				TimeSeriesSet set = sets.get(j);
				RelativePeriod relativeViewPeriod = set.getRelativeViewPeriod();
				if (relativeViewPeriod.getRelativeStartTime() < start) {
					start = set.getRelativeViewPeriod().getRelativeStartTime();
				}
				if (relativeViewPeriod.getRelativeEndTime() > end) {
					end = relativeViewPeriod.getRelativeEndTime();
				}
			}
		}
		if (start == Long.MAX_VALUE) {
			currentRelativeViewPeriod = RelativePeriod.NEVER;
		} else {
			currentRelativeViewPeriod = new RelativePeriod(start, end);
		}
	}

	/**
	 * Loads the active explorer and region config into the map, menus, status bar and the filter,
	 * parameter and location models, then fills the filter tree. reintialize calls it again, and
	 * the loader thread idles while initializing is true.
	 */
	private void init() throws ValidationException, DataStoreException {
		assert EventQueue.isDispatchThread();
		initializing = true;
		activeExplorerConfig = environment.getActiveExplorerConfig();
		activeRegionConfig = environment.getActiveRegionConfig();
		initTaskRunCompletedPopupWindow();
		initMap();
		configureStatusBar();
		initMenuAndToolBar();
		initExplorerFilters();
		initExplorerParameters();
		initExplorerLocations();
		initRelativeViewPeriod();
		initDebugPopUpMenu();
		loadFilterList();
        initializing = false;
    }

	/**
	 * The completion popup exists only when notifications are configured and enabled. On reinit
	 * the previous popup is disposed before a new one is made.
	 */
	private void initTaskRunCompletedPopupWindow() {
		if (activeExplorerConfig.getNotification() == null) return;
		if (!activeExplorerConfig.getNotification().getEnabled()) return;
		if (taskRunCompletedPopupWindow != null) {
			taskRunCompletedPopupWindow.dispose();
		}
		taskRunCompletedPopupWindow  = new TaskRunCompletedPopupWindow(environment);
	}

	/**
	 * Builds the task launcher, tool bar and menu bar from the configured explorer tasks, and
	 * registers the launcher globally. On reinit the old tool bar is removed and disposed before
	 * the new one is added.
	 */
	private void initMenuAndToolBar() {
		assert EventQueue.isDispatchThread();
		ConfigFileSelection<IconDescriptor> iconFiles = environment.getDataStore().getConfig().getIconFiles().getDefaults();
        ExplorerTaskDescriptors taskDescriptors = new ExplorerTaskDescriptors(activeExplorerConfig.getExplorerTasks(), iconFiles);
		
		int numberOfConfiguredExplorerTasks = taskDescriptors.size();
		explorerPluginLauncher = new ExplorerPluginLauncher(environment, this, numberOfConfiguredExplorerTasks, taskDescriptors.getExplorerTaskDescriptors());
		explorerPluginLauncher.setDisplays(displays);
		FewsInstance.setLauncher(explorerPluginLauncher);

		// The permission of the task named "debug" gates the debug popup menu; null means no
		// restriction.
		requiredPermissionForDebugMenu = getRequiredPermissionForDebugMenu(taskDescriptors);

		if (toolBar != null) {
			contentPane.remove(toolBar);
			toolBar.dispose();
		}
		toolBar = new FewsToolBar(environment, taskDescriptors.getExplorerTaskDescriptors(), zoomExtentDescriptors, explorerPluginLauncher);
		toolBar.setAlignmentX(0);
		toolBar.setBorder(BorderFactory.createEtchedBorder());
		// In the classic layout the tool bar carries the map buttons; in docking mode initDocking
		// puts the map tool bar in the map panel instead.
		toolBar.setMapButtonsVisible(!isDocking);
		contentPane.add(toolBar, BorderLayout.NORTH);
		menuBar = new FewsMenuBar(environment, this,
				activeExplorerConfig.getFileMenu(),
				taskDescriptors.getExplorerTaskDescriptors(),
				zoomExtentDescriptors, activeExplorerConfig.getPredefinedDashboards(), explorerPluginLauncher);

		setJMenuBar(menuBar);
		menuBar.addRollingBarrelActionListener(rollingBarrelMenuItemActionListener);

		// Docking adds three layout items and a separator at the top of the first menu, and lets
		// the tool bar wrap.
		if (isDocking) {
			JMenu fileMenu = menuBar.getMenu(0);

			JMenuItem loadLayout = new JMenuItem();
			loadLayout.setText(Application.getLanguage().getString("FewsExplorer.LoadLayout"));
			loadLayout.setToolTipText("Load stored window layout");
			loadLayout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyLayout("windowlayout.xml");
				}
			});


			JMenuItem storeLayout = new JMenuItem();
			storeLayout.setText(Application.getLanguage().getString("FewsExplorer.SaveLayout"));
			storeLayout.setToolTipText("Save window layout");
			storeLayout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					storeLayout("windowlayout.xml");
				}
			});

			JMenuItem defaultLayout = new JMenuItem();
			defaultLayout.setText(Application.getLanguage().getString("FewsExplorer.DefaultLayout"));
			defaultLayout.setToolTipText("Load default window layout");
			defaultLayout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyLayout("defaultlayout.xml");
				}
			});


			fileMenu.add(loadLayout,0);
			fileMenu.add(storeLayout,1);
			fileMenu.add(defaultLayout,2);
            fileMenu.add(new JPopupMenu.Separator(), 3);

			toolBar.setLayout(new WrappingLayout(FlowLayout.LEFT,1,1));
		}
	}

	/**
	 * Returns the permission of the first task whose text equals "debug", ignoring case, or null
	 * when no such task exists.
	 */
	private static String getRequiredPermissionForDebugMenu(ExplorerTaskDescriptors taskDescriptors) {
		for (ExplorerTaskDescriptor explorerTaskDescriptor : taskDescriptors.getExplorerTaskDescriptors()) {
			if ("debug".equalsIgnoreCase(explorerTaskDescriptor.getText())) {
				return explorerTaskDescriptor.getPermission();
			}
		}
		return null;
	}

	/**
	 * Configures the map from either the deprecated or the current explorer config, then caches
	 * the layers the explorer draws into and starts any map layers that are explorer plugins.
	 */
	private void initMap() throws ValidationException {
		assert EventQueue.isDispatchThread();
		if (environment.isExplorerConfigDeprecated()) {
			DeprecatedMapBeanProperties.init(activeExplorerConfig, bufferedMapBean);
            ExplorerOptionsComplexType explorerOptions = activeExplorerConfig.getExplorerOptions();
            if (explorerOptions != null) {
                this.explorerOptions.applyStatusBarOptions(explorerOptions);
            }
		}
		else {
			GeoMapComplexType map = activeExplorerConfig.getMap();
        	ConfigFile explorerConfigFile = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
            DataStoreMapLayerResources mapLayerResources = environment.getDataStore().getConfig().getMapLayerResources();
        	ConfigFileSelection<IconDescriptor> iconFiles = environment.getDataStore().getConfig().getIconFiles().getDefaults();
			CastorUtils.initMapBeanFromCastor(bufferedMapBean, map, false, explorerConfigFile, mapLayerResources, iconFiles, true); 
			this.explorerOptions.applyExplorerOptions(activeExplorerConfig);
		}

		// The symbol and polygon layers are used without null checks later, so the map config must
		// contain them; the label layer may be absent, which updateMapLabels allows.
		polygonLayer = (PolygonLayer) bufferedMapBean.getLayer(PolygonLayer.class);
		symbolLayer = (SymbolLayer) bufferedMapBean.getLayer(SymbolLayer.class);
		symbolLayer.setIndexToolTipGenerator(symbolLayerToolTipeGenerator);
		labelLayer = (LocationLabelLayer) bufferedMapBean.getLayer(LocationLabelLayer.class);

		// The coordinate format changes only for WGS 1984; other datums keep whole numbers.
		editableGeoPoint = bufferedMapBean.getGeoDatum().createEditablePoint();
		if (bufferedMapBean.getGeoDatum() == GeoDatum.WGS_1984) {
			mouseCoordDecimalFormat = new DecimalFormat("#0.000");
		}

		zoomExtentDescriptors = new ExplorerZoomExtentDescriptors(bufferedMapBean);

		// Layers that are also explorer plugins are started with the environment and no selection.
		for (int i = 0, n = bufferedMapBean.getComponentCount(); i < n; i++) {
			Layer layer = (Layer) bufferedMapBean.getComponent(i);
			if (layer instanceof FewsExplorerPlugin) {
				FewsExplorerPlugin plugin = (FewsExplorerPlugin) layer;
				plugin.run(environment, null);
			}
		}
		mapToolBar.updateInfoButton();
		mapToolBar.loadZoomExtendComboBox();
	}

	/**
	 * Reloads the config on the event thread, clears the logged error, reapplies the stored layout
	 * when docking, then redraws and requests a full reload. Checked exceptions are rethrown
	 * unchecked.
	 */
	public void reintialize() {
		assert EventQueue.isDispatchThread();
		try {
            init();
			loggingPanel.clearError();

			if (isDocking) {
				applyLayout("windowlayout.xml");
			}

			initPanelSizes();
			initPanelHeaderLabels();
			updateUI();
			timeSeriesInfosDirty.set(true);
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The map stays hidden until a one-shot timer, one second after showing, has zoomed it to the
	 * filter extent or the default extent. The timer also adds an error banner to the logs when
	 * errors occurred during startup, applies the stored docking layout and resizes the panes.
	 */
	@Override
	public void setVisible(boolean visible) {
		assert EventQueue.isDispatchThread();
		super.setVisible(visible);
		bufferedMapBean.setVisible(false);
		if (visible) {
			initPanelSizes();
			initPanelHeaderLabels();
			Timer timer = new Timer(1000, new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					zoomToFilterExtent();
					// No filter extent was applied, either because no filter is selected or
					// because it has no known extent, so the map falls back to its default extent.
					if (currentFilterMapExtentId == null) {
						bufferedMapBean.zoomToDefaultExtent();
					}
					bufferedMapBean.setVisible(true);
					// The banner is written before the error flag is cleared, because clearError
					// resets what containsError reports.
					if (loggingPanel.containsError()) {
						loggingPanel.addText("          *****  ERROR, PLEASE READ BELOW !!! *****");
					}
					loggingPanel.clearError();

					if (isDocking) {
						applyLayout("windowlayout.xml");
					}

					initPanelSizes();
				}
			});
			timer.setRepeats(false);
			timer.start();
			Thread.yield();

            environment.onVisible();
		}

	}

	/**
	 * Zooms to the map extent of the first selected filter. It does nothing without a selection,
	 * without an extent id, for an id the map does not know (index -1), or when that extent was
	 * the last one applied, so reselecting a filter keeps the user's zoom.
	 */
	private void zoomToFilterExtent() {
		assert EventQueue.isDispatchThread();
		ExplorerFilter firstSelected = filters.getFirstSelected();
		if (firstSelected == null) return;
		String mapExtentId = firstSelected.getFilter().getMapExtentId();
		if (mapExtentId == null) return;
		if (mapExtentId.equals(currentFilterMapExtentId)) return;
		int index = bufferedMapBean.getExtentIndex(mapExtentId);
		if (index == -1) return;
		bufferedMapBean.zoomToExtent(index);
		currentFilterMapExtentId = mapExtentId;
	}

	/**
	 * Clears and unregisters the menu first, so repeated calls from init do not duplicate entries.
	 * The menu is rebuilt only when the user holds the debug permission.
	 */
	private void initDebugPopUpMenu() {
		assert EventQueue.isDispatchThread();

		debugPopupMenu.unregisterAsDebugMenu();
		debugPopupMenu.removeAll();
		debugPopupMenu.setInvoker(null);
		if (!userHasViewDebugMenuPermission()) return;
		debugPopupMenu.setInvoker(getContentPane());
		debugPopupMenu.registerAsDebugMenu();

		debugPopupMenu.add("open most recent current forecast and adjust system time", debugOpenMostRecentCurrentForecast );
		debugPopupMenu.add("open most recent forecast and adjust system time", debugOpenMostRecentForecast );
		debugPopupMenu.add("run last created task", debugRunLastCreatedTask );
		debugPopupMenu.add("open last forecast for selection", debugOpenLastForecastForSelection );
		debugPopupMenu.add("set system time to last available for selection", debugSetSystemTimeToLastAvailableForSelection );
		// Items given a boolean are check boxes. Their initial states match the starting values of
		// the fields they toggle.
		debugPopupMenu.add("save temporary time series", false, debugSaveTemporaryTimeSeries);
		debugPopupMenu.add("ids visible", false, debugIdsVisible);
		debugPopupMenu.add("names visible", true, debugNamesVisible);
		debugPopupMenu.add("descriptions visible", false, debugDescriptionsVisible);
		debugPopupMenu.add("verbose location tool tips", false, debugVerboseLocationToolTipsVisible);
		debugPopupMenu.add("tracking sql objects enabled", false, debugTrackingSqlObjectsEnabledActionListener);
		debugPopupMenu.add("clear track open sql objects", debugClearTrackOpenSqlObjectsActionListener);
		debugPopupMenu.add("log local datastore table spaces", debugLogLocalDataStoreTableSpacesActionListener);
		debugPopupMenu.add("load time series info", debugLoadTimeSeriesInfoActionListener );
		debugPopupMenu.add("compact local data store", debugCompactDatabaseActionListener );
		debugPopupMenu.add("rolling barrel local data store", debugRollingBarrelActionListener );
		debugPopupMenu.add("delete local data store", debugDeleteLocalDataStoreActionListener );
		debugPopupMenu.add("acknowledge all", debugAcknowledgeAll);
		debugPopupMenu.add("open database viewer", debugOpenTimeSeriesTableViewerActionListener);
		debugPopupMenu.add("open workflow navigator", debugOpenWorkflowNavigatorActionListener);
		debugPopupMenu.add("start/resume recording", debugStartRecordingActionListener);
		debugPopupMenu.add("pause recording", debugPauseRecordingActionListener);
		debugPopupMenu.add("stop recording", debugStopRecordingActionListener);
		debugPopupMenu.add("copy current map scale to clipboard", debugCopyCurrentMapScaleToClipboardActionListener);
		debugPopupMenu.add("copy current map extent to clipboard", debugCopyCurrentMapExtentToClipboardActionListener);
		debugPopupMenu.add("copy current map to png file", debugCreatePNGfileFromCurrentMapActionListener);
		debugPopupMenu.add("copy selected time series sets to clipboard", debugCopySelectedTimeSeriesSetsToClipboard );
		debugPopupMenu.add("paste selected time series sets from clipboard as filter", debugPasteSelectedTimeSeriesSetsFromClipboardAsFilter );
		debugPopupMenu.add("-");
		debugPopupMenu.add("clear time series memory caches", debugClearTimeSeriesMemoryCaches);
		debugPopupMenu.add("run workflow test", debugRunWorkflowTestRun);
		debugPopupMenu.add("restart", debugRestartActionListener);
		debugPopupMenu.add("export default config", debugExportDefaultConfigActionListener);
		debugPopupMenu.add("export location sets to esri shape files", debugExportLocationSetsToEsricShapeFilesConfigActionListener);
		debugPopupMenu.add("export irregular grids to esri shape files", debugExportIrregularGridsToEsricShapeFilesConfigActionListener);
		debugPopupMenu.add("export rating curves", debugExportRatingCurves);
		debugPopupMenu.add("start embedded vjdbc server", debugStartVJDbcServerActionListener);
		debugPopupMenu.add("import module parameter modifiers", debugImportModelParameterModifiersActionListener);
		debugPopupMenu.add("copy grib geometry to clipboard", debugCopyGribGeometryToClipboard );
		debugPopupMenu.add("terminate local runs", "shift F5", debugTerminateLocalTaskRuns );
		debugPopupMenu.add("convert *.FI and *.BIN to xml", "ctrl shift c", debugConvertFiAndBinToXml );
	}

    public void deleteDashboard(final int idx) {
        menuBar.deleteDashboard(idx);
    }

    /**
     * Disables the frame and shows the wait cursor before the environment shuts down, so no
     * further input reaches it.
     */
    private void exit() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
		setEnabled(false);
		environment.exit();
	}

	private void updateTitle() {
		assert EventQueue.isDispatchThread();
		String title = App.getProduct() + "  (" + environment.getClientTypeId() + ")";
		setTitle(title);
	}

	/**
	 * Full refresh on the event thread. applyActiveFilter runs first because it decides which
	 * locations and parameters are visible, and the later steps only work on visible items;
	 * location icons are computed before the location tree is rebuilt to show them.
	 */
	private void updateUI() {
		assert EventQueue.isDispatchThread();
		iconsDirty.set(false);
		applyActiveFilter();
		detectDownloadRequiredTimeSeriesForSelectedParameter();
		updateLocationIcons();
		loadLocationTree();
		loadParameterTree();
		updateTaskRunIcons();
		loadTaskRunList();
		updateTitle();
		updateParameterIcons();
		updateSelectedPolygons();
		updateMapIcons();
		updateMapLabels();
		updateEnsembleList();
		updateStatusBar();
	}

	/**
	 * Classic layout: the lists on the left, and on the right the map above the logs, which can be
	 * collapsed with one click. initPanelSizes later replaces these starting divider positions
	 * with configured percentages.
	 */
	private void initFrames() {
		horizontalSplitPane = new JSplitPane();
		contentPane.add(horizontalSplitPane, BorderLayout.CENTER);

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		rightPanel.setPreferredSize(new Dimension(140000, 15000));
		rightSplitPane = new JSplitPane();
		rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		verticalSplitPane2 = new JSplitPane();
		verticalSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
		verticalSplitPane = new JSplitPane();
		verticalSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		verticalSplitPane1 = new JSplitPane();
		verticalSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		horizontalSplitPane.setDividerLocation(200);
		// With resize weight 0.2 the lists get a fifth of any change in window width, and the
		// right panel the rest.
		horizontalSplitPane.setResizeWeight(0.2); // as double percentage between 0 and 1
		rightSplitPane.setDividerLocation(0.95);
		rightSplitPane.setResizeWeight(1); // as double percentage between 0 and 1
		verticalSplitPane.setDividerLocation(100);
		verticalSplitPane2.setDividerLocation(300);
		verticalSplitPane1.setDividerLocation(550);
		horizontalSplitPane.setBorder(null);
		rightSplitPane.setBorder(null);
		verticalSplitPane.setBorder(null);
		verticalSplitPane1.setBorder(null);
		verticalSplitPane2.setBorder(null);
		rightPanel.add(rightSplitPane, BorderLayout.CENTER);
		rightSplitPane.add(mapPanel, JSplitPane.TOP);
		rightSplitPane.add(loggingPanel, JSplitPane.BOTTOM);
		rightSplitPane.setOneTouchExpandable(true);
		rightSplitPane.setDividerSize(10);
		horizontalSplitPane.add(rightPanel, JSplitPane.RIGHT);
		horizontalSplitPane.add(leftPanel, JSplitPane.LEFT);
		leftPanel.add(verticalSplitPane1, BorderLayout.CENTER);
		verticalSplitPane.add(filterHeaderPanel, JSplitPane.TOP);
		verticalSplitPane.add(locationHeaderPanel, JSplitPane.BOTTOM);
		verticalSplitPane2.add(verticalSplitPane, JSplitPane.TOP);
		verticalSplitPane2.add(parameterHeaderPanel, JSplitPane.BOTTOM);
		verticalSplitPane1.add(verticalSplitPane2, JSplitPane.TOP);
		verticalSplitPane1.add(taskRunHeaderPanel, JSplitPane.BOTTOM);
	}

	/**
	 * Docking mode: the map tool bar sits in the map panel, and the tool window manager fills the
	 * centre.
	 */
	private void initDocking() {
		mapPanel.add(mapToolBar, BorderLayout.PAGE_START);
        initMyDoggy();
	}

	/**
	 * Sets up the docking tool window manager with tabs at the bottom, wraps it as displays and as
	 * a layout manager, and registers the displays and a segment selection globally.
	 */
	private void initMyDoggy() {
		final MyDoggyToolWindowManager toolWindowManager = new MyDoggyToolWindowManager(Locale.US, null);
		final MyDoggyTabbedContentManagerUI tabbedContentManagerUI = new MyDoggyTabbedContentManagerUI();

		toolWindowManager.getContentManager().setContentManagerUI(tabbedContentManagerUI);
		tabbedContentManagerUI.setShowAlwaysTab(true);
		tabbedContentManagerUI.setTabPlacement(TabbedContentManagerUI.TabPlacement.BOTTOM);

		getContentPane().add(toolWindowManager);
		contentPane.add(toolWindowManager, BorderLayout.CENTER);
		
		displays = new MyDoggyDisplays(toolWindowManager);
		layoutManager = new XmlPersistenceDelegatePlus(toolWindowManager, this);
		FewsInstance.setDockingDisplays(displays);

        ShortcutsThumbnailModel thumbnailModel = (ShortcutsThumbnailModel) ThumbnailModelFactory.createThumbnailModel("shortcuts");
        FewsInstance.getEnvironment().setSegmentSelection(new SegmentSelection(thumbnailModel));
	}

	/**
	 * Docks the logs at the bottom, the selection lists on the left and the map as a document. It
	 * then launches the tasks marked load-on-startup and marks any plots time series dialog as the
	 * primary dialog.
	 */
	private void addDisplays() {
		displays.add(loggingPanel, DockLocation.BOTTOM, "Logs",Application.getLanguage().getString("FewsExplorer.Logs"), null);
		addSelectionPanel();

        ConfigFileSelection<IconDescriptor> iconFiles = environment.getDataStore().getConfig().getIconFiles().getDefaults();
        ExplorerTaskDescriptors taskDescriptors = new ExplorerTaskDescriptors(activeExplorerConfig.getExplorerTasks(), iconFiles);
		displays.add(mapPanel, DockLocation.DOCUMENT, "Map", Application.getLanguage().getString("FewsExplorer.Map"), FewsIcons.getSystemIcon("world.png"));

		for (ExplorerTaskDescriptor explorerTaskDescriptor : taskDescriptors.getExplorerTaskDescriptors()) {
			if(explorerTaskDescriptor.isLoadOnStartup()) {
				explorerPluginLauncher.launch(explorerTaskDescriptor);
			}
		}


		TimeSeriesDialog display = (TimeSeriesDialog)displays.getDisplay(PlotsTimeSeriesDialog.class.getSimpleName());
		if(display != null) {
			display.markAsPrimaryDialog();
		}

	}

	/**
	 * Builds the docked version of the list panes. Filters over locations, that pair over
	 * parameters, and those over task runs get resize weights 0.6, 0.6 and 0.8, so the upper lists
	 * take most of any height change.
	 */
	private void addSelectionPanel() {
		verticalSplitPane2 = new JSplitPane();
		verticalSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
		verticalSplitPane = new JSplitPane();
		verticalSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		verticalSplitPane1 = new JSplitPane();
		verticalSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		verticalSplitPane.setBorder(null);
		verticalSplitPane1.setBorder(null);
		verticalSplitPane2.setBorder(null);

		verticalSplitPane.add(filterHeaderPanel, JSplitPane.TOP);
		verticalSplitPane.add(locationHeaderPanel, JSplitPane.BOTTOM);
		verticalSplitPane2.add(verticalSplitPane, JSplitPane.TOP);
		verticalSplitPane2.add(parameterHeaderPanel, JSplitPane.BOTTOM);
		verticalSplitPane1.add(verticalSplitPane2, JSplitPane.TOP);
		verticalSplitPane1.add(taskRunHeaderPanel, JSplitPane.BOTTOM);

		Filters filters = environment.getActiveRegionConfig().getFilters();
		boolean ensembles = filtersContainEnsembles(filters);
        ensembles = false;
		if (ensembles) {
			verticalSplitPane3 = new JSplitPane();
			verticalSplitPane3.setOrientation(JSplitPane.VERTICAL_SPLIT);
			verticalSplitPane3.setBorder(null);
			verticalSplitPane3.add(verticalSplitPane1, JSplitPane.TOP);
			verticalSplitPane1.add(ensembleHeaderPanel, JSplitPane.BOTTOM);
			verticalSplitPane3.add(taskRunHeaderPanel, JSplitPane.BOTTOM);

			verticalSplitPane.setResizeWeight(0.6);
			verticalSplitPane2.setResizeWeight(0.6);
			verticalSplitPane1.setResizeWeight(0.8);
			verticalSplitPane3.setResizeWeight(0.8);

			displays.add(verticalSplitPane3, DockLocation.LEFT, "Data Viewer", Application.getLanguage().getString("FewsExplorer.DataViewer"), null);
		}
		else {
			verticalSplitPane.setResizeWeight(0.6);
			verticalSplitPane2.setResizeWeight(0.6);
			verticalSplitPane1.setResizeWeight(0.8);
			displays.add(verticalSplitPane1, DockLocation.LEFT, "Data Viewer", Application.getLanguage().getString("FewsExplorer.DataViewer"), null);
		}
	}

	/**
	 * Returns true as soon as any set of the filters has an ensemble id other than the main-only
	 * ensemble; sets without an ensemble id do not count.
	 */
	private boolean filtersContainEnsembles(Filters filters) {
		TimeSeriesSets sets = filters.getTimeSeriesSets();
		boolean ensembles = false;
		for (int i = 0; i < sets.size(); i++) {
			TimeSeriesSet set = sets.get(i);
			if (set.getEnsembleId() != null && !set.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
				ensembles = true;
				break;
			}
		}

		return ensembles;
	}

	/**
	 * Applies a layout from the root config directory when the file can be found there. Otherwise
	 * it falls back to the built-in default resource, and the process exits when that is missing
	 * too. Read errors are only logged.
	 */
	private void applyLayout(String layout) {
		File configFile = null;
		try {
			configFile = FewsInstance.getRootConfigFile(layout);
		}
		catch (FewsException e) {
			log.warn("Error loading user window layout: "+ layout, e);
		}
		if (configFile == null) {
			log.info("Retrieving configuration from system resources.");
			String configFileUrl = DEFAULT_LAYOUT_URL;
			URL url = ClassLoader.getSystemResource(configFileUrl);
			if (url == null) {
				System.err.println("Error: cannot get 'defaultlayout.xml' configuration from system resources: " + configFileUrl);
				System.exit(1);
			}
			try {
				InputStream content = (InputStream) url.getContent();
				layoutManager.applyLayout(content);
				content.close();
			}
			catch (IOException e) {
				log.warn("Error: cannot get 'defaultlayout.xml' configuration from system resources: " + e.getMessage());
			}
		}
		else {
			try {
				layoutManager.applyLayout(configFile);
			}
			catch (RuntimeException e) {
				log.warn("Error loading layout " + configFile.getName(), e);
			}
		}
	}

	/**
	 * Saves to the existing layout file in the root config directory, or to a new file in the
	 * region directory when none is found.
	 */
	private void storeLayout(String layout) {
		File configFile = null;
		try {
			configFile = FewsInstance.getRootConfigFile(layout);
		}
		catch (FewsException e) {
			log.error(e.getMessage(), e);
		}
		if (configFile == null) {
			configFile = new File(FewsInstance.getRegionDir(), layout);
		}
		else {
			// The old layout file is removed first; when that fails the layout is written over it.
			try {
				FileUtils.delete(configFile);
			} catch (IOException e) {
				log.warn("Can not delete " + configFile, e);
			}
		}

		try {
			layoutManager.saveLayout(configFile);
		}
		catch (RuntimeException e) {
			log.warn("Error saving layout " + configFile.getName(), e);
		}
	}

	/**
	 * Creates the frame, the trees, the lists and the map, and wires their listeners. It must run
	 * before init, which fills these components, and before the layout code, which places the
	 * panels built here.
	 */
	private void initGeneral() throws Exception {
		setSize(new Dimension(942, 776));
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing is handled by the window listener in the constructor, which may refuse it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		ImageIcon wlIcon = (ImageIcon) FewsIcons.getIcon(39);
		setIconImage(wlIcon.getImage());
		getRootPane().registerKeyboardAction(
				FewsGuiUtil.createHelpTopicListener(this, 1, "FEWS Explorer"),
				KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());

		filterScrollPane = new JScrollPane() ; 	
		// Each tree keeps its horizontal scroll position when scrolling a path into view, so only
		// vertical scrolling happens.
		filterTree = new JTree() {
			public void scrollPathToVisible(TreePath path) {
				JScrollBar horizontalScrollBar = filterScrollPane.getHorizontalScrollBar();
				int value = horizontalScrollBar == null ? 0 : horizontalScrollBar.getValue();
				super.scrollPathToVisible(path);
				if (horizontalScrollBar != null) {
					horizontalScrollBar.setValue(value);
				}
			}
		};

		locationScrollPane = new JScrollPane(); 
		locationTree = new JTree() {
			public void scrollPathToVisible(TreePath path) {
				JScrollBar horizontalScrollBar = locationScrollPane.getHorizontalScrollBar();
				int value = horizontalScrollBar == null ? 0 : horizontalScrollBar.getValue();
				super.scrollPathToVisible(path);
				if (horizontalScrollBar != null) {
					horizontalScrollBar.setValue(value);
				}
			}
		};

		parameterScrollPane = new JScrollPane();
		parameterTree = new JTree() {
			public void scrollPathToVisible(TreePath path) {
				JScrollBar horizontalScrollBar = parameterScrollPane.getHorizontalScrollBar();
				int value = horizontalScrollBar == null ? 0 : horizontalScrollBar.getValue();
				super.scrollPathToVisible(path);
				if (horizontalScrollBar != null) {
					horizontalScrollBar.setValue(value);
				}
			}
		};
		taskRunPopupMenuItem.setText(Application.getLanguage().getString("FewsExplorer.32"));
		taskRunPopupMenuItem.setMnemonic('r');
		taskRunPopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				taskRunPopupMenuItemActionPerformed(e);
			}
		});
		taskRunPopupMenu.add(taskRunPopupMenuItem);
		taskRunList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				taskRunListValueChanged(e);
			}
		});
		taskRunList.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				taskRunListMouseClicked(e);
			}
		});
		taskRunList.add(taskRunPopupMenu);
		bufferedMapBean.setDoubleBuffered(false);
		bufferedMapBean.setAutoscrolls(true);
		bufferedMapBean.setOpaque(true);
		bufferedMapBean.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
				bufferedMapBeanMouseMoved(e);
			}
		});
		bufferedMapBean.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				super.mouseEntered(e);
			}

			public void mouseClicked(MouseEvent e) {
				bufferedMapBeanMouseClicked(e);
			}
		});
		bufferedMapBean.setFocusable(false);
		locationTree.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				locationTreeMouseClicked(e);
			}
		});
		locationTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				locationTreeValueChanged(e);
			}
		});
		parameterTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				parameterTreeValueChanged(e);
			}
		});
		filterScrollPane.setBorder(null);
		locationScrollPane.setBorder(null);
		parameterScrollPane.setBorder(null);
		ensembleScrollPane = new JScrollPane(); 
		ensembleScrollPane.setBorder(null);
		taskRunScrollPane = new JScrollPane(); 
		taskRunScrollPane.setBorder(null);
		ensembleScrollPane = new JScrollPane(); 
		ensembleScrollPane.setBorder(null);
		mapPanel = new JPanel();
		mapPanel.setLayout(new BorderLayout());
		JScrollPane mapScrollPane  = new JScrollPane();
		mapScrollPane.setFont(new Font("Dialog", Font.BOLD, 12));
		mapScrollPane.getViewport().add(bufferedMapBean, null);
		mapPanel.add(mapScrollPane, BorderLayout.CENTER);
		mapToolBar = new MapBeanToolBar(this, bufferedMapBean);
		mapToolBar.setFloatable(false);

		filterHeaderPanel.getContainerPanel().setLayout(new GridLayout(1, 0));
		filterHeaderPanel.setHeaderText(Application.getLanguage().getString("FewsExplorer.LocationType"));
		filterHeaderPanel.getContainerPanel().add(filterScrollPane);

		locationHeaderPanel.getContainerPanel().setLayout(new GridLayout(1, 0));
		locationHeaderPanel.setHeaderText(Application.getLanguage().getString("FewsExplorer.Locations"));
		locationHeaderPanel.getContainerPanel().add(locationScrollPane);

		parameterHeaderPanel.getContainerPanel().setLayout(new GridLayout(1, 0));
		parameterHeaderPanel.setHeaderText(Application.getLanguage().getString("FewsExplorer.Parameters"));
		parameterHeaderPanel.getContainerPanel().add(parameterScrollPane);

		ensembleHeaderPanel.getContainerPanel().setLayout(new GridLayout(1, 0));
		ensembleHeaderPanel.setHeaderText(Application.getLanguage().getString("FewsExplorer.Ensembles"));
		ensembleHeaderPanel.getContainerPanel().add(ensembleScrollPane);

		taskRunHeaderPanel.getContainerPanel().setLayout(new GridLayout(1, 0));
		taskRunHeaderPanel.setHeaderText(Application.getLanguage().getString("FewsExplorer.TaskRuns"));
		taskRunHeaderPanel.getContainerPanel().add(taskRunScrollPane);

		taskRunScrollPane.getViewport().add(taskRunList, null);
		parameterScrollPane.getViewport().add(parameterTree, null);
		ensembleScrollPane.getViewport().add(ensembleList);
		locationScrollPane.getViewport().add(locationTree, null);
		filterScrollPane.getViewport().add(filterTree, null);
		setFocusTraversalPolicy(new FocusOrder(new Component[]{filterTree, locationTree, parameterTree, taskRunList}));

		locationTree.setCellRenderer(new IconTreeCellRenderer(locationTree.getCellRenderer()));
		locationTree.addMouseListener(locationTreeMouseListener);
		locationTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		locationTree.setRootVisible(false);
		// A toggle click count of 10 keeps double clicks from expanding or collapsing nodes,
		// leaving them to the double-click tasks.
		locationTree.setToggleClickCount(10);
		DataTipManager.get().register(locationTree);

		parameterTree.setCellRenderer(new IconTreeCellRenderer(parameterTree.getCellRenderer()));
		parameterTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		parameterTree.setRootVisible(false);
		parameterTree.setShowsRootHandles(true);
		parameterTree.setToggleClickCount(10);
		DataTipManager.get().register(parameterTree);

		taskRunList.setCellRenderer(new TaskRunListCellRenderer(taskRunList.getCellRenderer()));
		taskRunList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		DataTipManager.get().register(taskRunList);

		filterTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				filterListValueChanged(e);
			}
		});
		filterTree.setRootVisible(false);
		filterTree.setShowsRootHandles(true);
		filterTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));

		// These listeners feed the loader thread's flags. dispose removes the same instances.
		Runs runs = environment.getDataStore().getRuns();
		runs.getTimeSeriesBlobs().addChangeListener(timeSeriesBlobsChangeListener);
		runs.getTimeSeriesBlobs().addInsertOrDeleteListener(timeSeriesBlobInsertOrDeleteListener);
		runs.getTaskRunDescriptors().addCompletedStatusChangeListener(taskRunChangeListener);
        runs.getModuleInstanceRunDescriptors().addCurrentsChangeListener(taskRunChangeListener);
		filterTree.setCellRenderer(new IconTreeCellRenderer(filterTree.getCellRenderer()));
		DataTipManager.get().register(filterTree);

		contentPane.add(statusBar, BorderLayout.SOUTH);
	}

	/**
	 * Runs only on the loader thread. It builds a view for the session's creator at time zero and
	 * the selected task runs, then either updates the download-required infos in place or reads
	 * all infos of the filter sets. It returns without loading when the session creator is not
	 * found, and logs any error.
	 */
	private void loadTimeSeriesInfos(boolean onlyDownloadRequiredIcons) {
		assert Thread.currentThread() == loadTimeSeriesInfosThread;
		SystemActivityDescriptor creator = environment.getDataStore().getRuns().getSystemActivityDescriptors().get(environment.getSession().getSessionTaskRunId());
		if (creator == null) return;
		try {
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(creator, environment.getTimeZero());
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setLogWarningCacheSizeIsTooSmallWarning(logWarningCacheSizeIsTooSmallWarning);
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setMissingSampleVisible(false);
			timeSeriesView.setOverlayIconsForMissingViewPeriodVisible(false);
			timeSeriesView.setTaskRunSelection(taskRuns.getTaskRunDescriptors());
			if (onlyDownloadRequiredIcons) {
				timeSeriesView.updateDownloadRequiredInfos(timeSeriesInfos);
			}
			else {
				// A set with more than 10000 entries is released before the new read.
				if (timeSeriesInfos.size() > 10000) {
					timeSeriesInfos = TimeSeriesInfos.NONE;
				}
				TimeSeriesSets timeSeriesSets = filters.getFilters().getTimeSeriesSets().getSubTimeSeriesSets();
				timeSeriesInfos = timeSeriesView.readInfos(timeSeriesSets);
			}
			logWarningCacheSizeIsTooSmallWarning = timeSeriesView.isLogWarningCacheSizeIsTooSmallWarning();
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * A double click moves time zero to the first selected run's T0 when system time is set by
	 * hand, and forces a full reload. A single right click opens the clear-runs popup, but only
	 * when the list has entries.
	 */
	private void taskRunListMouseClicked(MouseEvent e) {
		assert EventQueue.isDispatchThread();
		if (e.getClickCount() == 2) {
			ExplorerTaskRun firstSelected = taskRuns.getSelection().getFirstSelected();
			if (firstSelected == null) return;
			if (!environment.isAdjustSystemTimeAutomatically()) {
				environment.setTimeZero(firstSelected.getTaskRunDescriptor().getTime0());
				timeSeriesInfos = TimeSeriesInfos.NONE;
				timeSeriesInfosDirty.set(true);
				updateUI();
			}
		} else if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
			if (taskRunListModel.getSize() > 0) {
				taskRunPopupMenu.show(taskRunList, e.getX(), e.getY());
			}
		}
	}

	private void taskRunPopupMenuItemActionPerformed(ActionEvent e) {
		if (disableEvents) return;
		clearTaskRuns();
	}

	/**
	 * Empties both the list model and the task-run model; the icons shown by later updates then
	 * ignore any run selection.
	 */
	public void clearTaskRuns() {
		taskRunListModel.clear();
		taskRuns.clear();
	}

	private void initExplorerLocations() {
		Locations dataStoreLocations = activeRegionConfig.getLocations();
		for (int i = 0, n = dataStoreLocations.size(); i < n; i++) {
			locations.add(new ExplorerLocation(dataStoreLocations.get(i)));
		}
		if (!FewsIcons.isLoadingIconsSuccessful()) {
            if (log.isDebugEnabled()) {
                log.debug(FewsIcons.getMessage());
            }
		}
		initLocationTreeContextMenu();
	}

	/**
	 * Clears the model first, so a reload of temporary filters does not duplicate entries. Every
	 * filter starts unselected.
	 */
	private void initExplorerFilters() {
		filters.clear();
		Filters fltrs = activeRegionConfig.getFilters();
		for (int i = 0, n = fltrs.size(); i < n; i++) {
			filters.add(new ExplorerFilter(fltrs.get(i), false));
		}
	}

	/**
	 * Rebuilds the location tree from the model with fresh nodes, applying the label switches
	 * first. Events are off during the swap, so the new model does not change the selection.
	 */
	private void loadLocationTree() {
		assert EventQueue.isDispatchThread();
		locations.setIdsVisible(idsVisible);
		locations.setNamesVisible(namesVisibe);
		locations.setDescriptionsVisible(descriptionsVisibe);
		locations.updateVisibleChildren();
		locationTree.setShowsRootHandles(locations.isAnyParentVisible());
		disableEvents = true;

		DefaultMutableTreeNode rootNode = locations.createRootTreeNode();
		DefaultTreeModel model = new DefaultTreeModel(rootNode);
		locationTree.setModel(model);
		ExplorerLocation firstSelected = locations.getFirstSelected();
		if (firstSelected != null) {
			locationTree.scrollPathToVisible(new TreePath(firstSelected.getTreeNode().getPath()));
		}
		disableEvents = false;
	}

	/**
	 * Refills the list from the task-run model and restores its selection with events off. The
	 * renderer gets the current time zero, so it can draw each run relative to it.
	 */
	private void loadTaskRunList() {
		assert EventQueue.isDispatchThread();
		disableEvents = true;
		TaskRunListCellRenderer renderer = (TaskRunListCellRenderer)taskRunList.getCellRenderer();
		renderer.setSystemTime(environment.getTimeZero());
		taskRunListModel.clear();
		for (ExplorerTaskRun taskRun : taskRuns) {
			taskRunListModel.addElement(taskRun);
		}
		taskRunList.setModel(taskRunListModel);
		int[] indices = taskRuns.getSelectedIndices();
		taskRunList.setSelectedIndices(indices);
		if (indices.length > 0) {
			taskRunList.ensureIndexIsVisible(indices[0]);
		}
		disableEvents = false;
	}

	/**
	 * Adds each run not yet listed, keyed by system activity id. A run whose workflow the user may
	 * not view is skipped after an error dialog. Each new run is selected, and at the end a full
	 * reload is requested.
	 */
	public void addTaskRuns(TaskRunDescriptors taskRunDescriptors) {
		assert (!isVisible()) || EventQueue.isDispatchThread();
        ModuleInstanceRunDescriptors modDescriptors = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors();
		taskRunList.clearSelection();
		taskRuns.deselectAll();
		ExplorerTaskRun explTaskRun = null;
		for (TaskRunDescriptor runDescriptor : taskRunDescriptors) {

			explTaskRun = taskRuns.get(runDescriptor.getSystemActivityDescriptor().getId());

			if (explTaskRun == null) {
				String workflowID = runDescriptor.getTaskDescriptor().getWorkFlowId();
				if (!userHasViewWorkflowPermission(workflowID)) continue;
				WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(workflowID);
				explTaskRun = new ExplorerTaskRun(runDescriptor, workflowDescriptor, (SimpleDateFormat) environment.getDateFormat());

                boolean current = modDescriptors.isAnyTaskRunChildCurrent(runDescriptor);
                Icon icon = FewsIcons.getForecastIcon(runDescriptor, current);
				icon = new IconBackground(locationTree.getBackground(), icon);
				explTaskRun.setIcon(icon);
				taskRuns.add(explTaskRun);
				taskRunListModel.addElement(explTaskRun);
				explTaskRun.setSelected(true);
				updateUI();
				taskRunList.setSelectedValue(explTaskRun, true);
			}
		}
		timeSeriesInfos = TimeSeriesInfos.NONE;
		timeSeriesInfosDirty.set(true);
		updateUI();
	}

	/**
	 * Wraps each region parameter and the parameter root node. The sort order is by name only when
	 * the parameter list config asks for NAME.
	 */
	private void initExplorerParameters() {
		Parameters dataStoreParameters = activeRegionConfig.getParameters();
		explorerParameterRootNode = new ExplorerParameterNode(activeRegionConfig.getParameterRootNode());
		for (int i = 0, n = dataStoreParameters.size(); i < n; i++) {
			ExplorerParameter explParameter = new ExplorerParameter(dataStoreParameters.get(i));
			parameters.add(explParameter);
		}
		parametersSortOption = ExplorerParameters.SortOption.DEFAULT;
		if (activeExplorerConfig.getParameterListConfig() != null) {
			ParameterSortOptionEnumStringType sortOptionConfig =
					activeExplorerConfig.getParameterListConfig().getSortOption();
			if (ParameterSortOptionEnumStringType.NAME.equals(sortOptionConfig)) {
				parametersSortOption = ExplorerParameters.SortOption.BY_NAME;
			}
		}
		initParameterListContextMenu();
	}

	private void initLocationTreeContextMenu() {
		locationTreeContextMenu.removeAll();
		locationTreeContextMenu.setTextPrefixedWithNumber(false);
		locationTreeContextMenu.setInvoker(locationTree);
		locationTreeContextMenu.registerAsContextMenu();
		locationTreeContextMenu.add(Application.getLanguage().getString("Global.SelectAll"), "ctrl A", selectAllLocationsAction);
	}

	private void initParameterListContextMenu() {
		parameterTreeContextMenu.removeAll();
		parameterTreeContextMenu.setTextPrefixedWithNumber(false);
		parameterTreeContextMenu.setInvoker(parameterTree);
		parameterTreeContextMenu.registerAsContextMenu();
		parameterTreeContextMenu.add(
				Application.getLanguage().getString("FewsExplorer.Parameters.Sort.ByName"),
				parametersSortOption == ExplorerParameters.SortOption.BY_NAME,
				sortParametersByNameAction);
		parameterTreeContextMenu.addSeparator();
		parameterTreeContextMenu.add(Application.getLanguage().getString("Global.SelectAll"), "ctrl A", selectAllParametersAction);

	}

	/**
	 * Rebuilds the parameter tree in the current sort order with events off and reapplies the
	 * previous selection paths to the new model. Root handles show only when some node has
	 * children.
	 */
	private void loadParameterTree() {
		assert EventQueue.isDispatchThread();
		assert (!isVisible()) || EventQueue.isDispatchThread();
		parameters.setIdsVisible(idsVisible);
		parameters.setNamesVisible(namesVisibe);
		explorerParameterRootNode.setIdsVisible(idsVisible);
		explorerParameterRootNode.setNamesVisible(namesVisibe);
		parameterTree.setRootVisible(false);

		disableEvents = true;
		TreePath[] treePath = parameterTree.getSelectionPaths();
		DefaultMutableTreeNode rootNode =
				explorerParameterRootNode.getUpdatedSortedTreeNode(parameters, parametersSortOption);
		DefaultTreeModel model = new DefaultTreeModel(rootNode);
		parameterTree.setModel(model);
		parameterTree.setSelectionPaths(treePath);
		parameterTree.setShowsRootHandles(!JTreeUtils.containsOnlyLeafs(rootNode));
		ExplorerParameter firstSelected = parameters.getFirstSelected();
		if (firstSelected != null) {
			parameterTree.scrollPathToVisible(new TreePath(firstSelected.getTreeNode().getPath()));
		}
		disableEvents = false;
	}

	/**
	 * Builds the filter tree from the top-level filters with their subfilters nested, prunes
	 * filters that cannot be shown, then selects the region's default filter. Events are on, so
	 * that selection runs filterListValueChanged.
	 */
	private void loadFilterList() {
		assert (!isVisible()) || EventQueue.isDispatchThread();
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Filters");
		for (ExplorerFilter filter : filters) {
			if (!filter.isSubfilter()) {
				MutableTreeNode node = createFilterNode(filter);
				if (node != null) {
					rootNode.add(node);
				}
			}
		}
		filterNonPermittedFilters(rootNode);
		filterTree.setModel(new DefaultTreeModel(rootNode));

		Filter defaultFilter = activeRegionConfig.getFilters().getDefaultFilter();
		if (defaultFilter == null) return;
		ExplorerFilter defaultExplorerFilter = filters.get(defaultFilter.getId());
		TreePath treePath = JTreeUtils.getTreePath(filterTree, defaultExplorerFilter);
		filterTree.setSelectionPath(treePath);
		filterTree.scrollPathToVisible(treePath);
	}

	/**
	 * Removes, depth-first, each filter node the user may not view and each filter with neither
	 * subfilters nor locations, and marks those filters invisible. Children are visited from the
	 * last index down, so a removal cannot shift a child not yet visited: with children A, B, C,
	 * removing C leaves A and B at their indexes.
	 */
	private void filterNonPermittedFilters(DefaultMutableTreeNode rootNode) {
		if (rootNode.getUserObject() instanceof ExplorerFilter) {
			ExplorerFilter explorerFilter = (ExplorerFilter) rootNode.getUserObject();
			Filter filter = explorerFilter.getFilter();
			if (!Permissions.getInstance().hasPermission(filter.getViewPermission())) {
				rootNode.removeFromParent();
				explorerFilter.setVisible(false);
				return;
			}
			if (!filter.hasSubFilters() && filter.getLocations().isEmpty()) {
				rootNode.removeFromParent();
				explorerFilter.setVisible(false);
				return;
			}
		}

		int cc = rootNode.getChildCount();
		for (int i = cc; i > 0; i--) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) rootNode.getChildAt(i - 1);
			filterNonPermittedFilters(child);
		}
	}

	/**
	 * Nests each subfilter's node under its parent, recursively; the result is never null.
	 */
	private MutableTreeNode createFilterNode(ExplorerFilter filter) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(filter, true);

		Iterator i = filter.subFilterIterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			ExplorerFilter subFilter = filters.get(id);
			MutableTreeNode subnode = createFilterNode(subFilter);
			if (subnode != null) {
				node.add(subnode);
			}
		}
		return node;
	}

	/**
	 * A single click pans at once, while a selection change pans after 1000 ms.
	 */
	private void locationTreeMouseClicked(MouseEvent e) {
		assert e != null;
		panToSelection(0);
	}

	/**
	 * Rebuilds the location selection from the tree, then refreshes the parameter icons and tree,
	 * the map, the docked time series dialogs and the docked selection consumers, and pans to the
	 * first selected location.
	 */
	private void locationTreeValueChanged(TreeSelectionEvent e) {
		assert e != null;
		if (disableEvents) return;
		bufferedMapBean.markShapeLocotionsDirty();
		TreePath[] items = locationTree.getSelectionPaths();
		locations.deselectAll();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)items[i].getLastPathComponent();
				ExplorerLocation item = (ExplorerLocation)treeNode.getUserObject();
				item.setSelected(true);
			}
		}
		updateParameterIcons();
		loadParameterTree();
		updateSelectedPolygons();
		updateMapIcons();
		updateMapLabels();
		updateTimeSeriesDialogs();
		updateFewsExplorerSelection();
		panToSelection(1000);
	}

	/**
	 * Starts an animated pan to the first selected location after the given delay in milliseconds,
	 * or stops any pan when nothing is selected.
	 */
	private void panToSelection(int initialDelay) {
		ExplorerLocation selected = locations.getFirstSelected();
		if (selected != null) {
			GeoPoint point = selected.getLocation().getGeoPoint();
			double lat = point.getLatitude();
			double lon = point.getLongitude();
			bufferedMapBean.startPanAnimation(new LatLonPoint((float) lat, (float) lon), initialDelay);
		}
		else {
			bufferedMapBean.stopPanAnimation();
		}
	}

	/**
	 * Refills the symbol layer from the visible map icons, going from the highest importance level
	 * down to 0, and adds the selection key for each location that is selected itself or has a
	 * selected child.
	 */
	private void updateMapIcons() {
		assert EventQueue.isDispatchThread();
		bufferedMapBean.stopFlashSelection();
		bufferedMapBean.markShapeLocotionsDirty();
		symbolLayer.clear();
		for (int i = locations.getMaxVisibleIconImportanceLevel(); i >= 0; i--) {
			addMapIconsForImportanceLevel(i);
		}
		bufferedMapBean.markDirty();
		bufferedMapBean.repaint();
	}

	private void addMapIconsForImportanceLevel(int level) {
		for (int i = 0, n = locations.getCount(); i < n; i++) {
			ExplorerLocation item = locations.get(i);
			if (item.getIconImportanceLevel() == level && item.isMapIconVisible()) {
				symbolLayer.addSymbol(item.getId(), item.getMapIcon(), item.getLocation().getGeoPoint());
				if (item.isThisOrAnyChildSelected()) {
					symbolLayer.addSelectionKey(item.getId());
				}
			}
		}
	}

	/**
	 * Adds a label for each location whose label should show. A selected location's box is 6
	 * pixels wider and taller than its icon, matching the larger selected symbol.
	 */
	private void updateMapLabels() {
		assert EventQueue.isDispatchThread();
		if (labelLayer == null) return;
		labelLayer.clear();
		for (int i = 0, n = locations.getCount(); i < n; i++) {
			ExplorerLocation item = locations.get(i);
			if (item.isMapLabelVisible()) {
				Icon icon = item.getMapIcon();
				int w = item.isSelected() ? icon.getIconWidth() + 6 : icon.getIconWidth();
				int h = item.isSelected() ? icon.getIconHeight() + 6 : icon.getIconHeight();
				labelLayer.addLabel(item.toString(), item.getLocation().getGeoPoint(), w, h);
			}
		}
	}

	/**
	 * Draws the polygons of selected locations, valid at time zero, in translucent blue. The mask
	 * keeps the RGB and sets alpha to 0x50: 0xFF0000FF & 0x50FFFFFF gives 0x500000FF, about 31%
	 * opacity.
	 */
	private void updateSelectedPolygons() {
		assert EventQueue.isDispatchThread();
		polygonLayer.clear();
		Color color = new Color(Color.BLUE.getRGB() & 0x50FFFFFF, true);
		polygonLayer.setColor(color);
		for (int i = 0, n = locations.getCount(); i < n; i++) {
			ExplorerLocation item = locations.get(i);
			if (item.isThisOrAnyChildSelected()) {
				GeoMultiPoint polygon = item.getLocation().getPolygon(environment.getTimeZero());
				if (polygon != null) {
					polygonLayer.addPolygon(polygon);
				}
			}
		}
		bufferedMapBean.markDirty();
		bufferedMapBean.repaint();
	}

	/**
	 * Hides all locations and parameters, lets the selected filters show their own for time zero,
	 * then drops any selection that became invisible.
	 */
	private void applyActiveFilter() {
		assert EventQueue.isDispatchThread();
		filters.setIdsVisible(idsVisible);
		filters.setNamesVisible(namesVisibe);
		filters.setDescriptionsVisible(descriptionsVisibe);
		filters.deselectInvisible();
		locations.hideAll();
		parameters.hideAll();
		filters.apply(parameters, locations, environment.getTimeZero());
		locations.deselectInvisible();
		parameters.deselectInvisible();
	}

	/**
	 * Rebuilds the parameter selection from the tree. A group node selects or deselects all its
	 * visible children, depending on whether the event's first path was added. It then refreshes
	 * the download detection, the location icons, the map, the ensemble list and the docked
	 * displays.
	 */
	private void parameterTreeValueChanged(TreeSelectionEvent e) {
		assert e != null;
		if (disableEvents) return;
		bufferedMapBean.markShapeLocotionsDirty();
		TreePath[] items = parameterTree.getSelectionPaths();
		parameters.deselectAll();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)items[i].getLastPathComponent();
				Object object = treeNode.getUserObject();
				if (object instanceof ExplorerParameter) {
					((ExplorerParameter)object).setSelected(true);
				}
				else if (object instanceof ExplorerParameterNode) {
					((ExplorerParameterNode)object).setSelectionAllVisibleChildren(parameters, e.isAddedPath());
				}
			}
		}
		detectDownloadRequiredTimeSeriesForSelectedParameter();
		updateLocationIcons();
		locationTree.repaint();
		parameterTree.repaint();
		updateMapIcons();
		updateMapLabels();
		updateEnsembleList();
		updateTimeSeriesDialogs();
		updateFewsExplorerSelection();
	}

	/**
	 * Docking only. It sends the sets for the selected parameters and locations to each open time
	 * series dialog. It returns without doing so when the sets are empty or contain grid or
	 * polygon series.
	 */
	private void updateTimeSeriesDialogs() {

		if(!isDocking) return;
		FewsExplorerSelection explorerSelection = getSelection();

		Filters filters = explorerSelection.getFilters();
		Parameters parameters = explorerSelection.getParameters();
		Locations locations = explorerSelection.getLocations();
		TimeSeriesSets sets = filters.createTimeSeriesSets(parameters, locations);
		if(sets.isEmpty() || sets.contains(TimeSeriesValueType.GRID) || sets.contains(TimeSeriesValueType.POLYGON)) return;

		List<Component> list = displays.getDisplays(DockLocation.DOCUMENT);
		for(Component component : list) {
			if(!(component instanceof TimeSeriesDialog)) continue;
			TimeSeriesDialog tsd = (TimeSeriesDialog) component;
			tsd.setSelection(sets, null, null, null);
			tsd.showSelectedTimeSeriesSets();
		}
	}

	/**
	 * Docking only. When exactly one explicitly selected set carries a real ensemble, it reads
	 * that set and lists the ensemble member index of each array. A set without an ensemble, or
	 * the main-only ensemble, leaves the list as it is; more or fewer sets give an empty list.
	 */
	private void updateEnsembleList() {
		assert EventQueue.isDispatchThread();

		if (!isDocking) return;

		FewsExplorerSelection selection = getSelection();

		TimeSeriesSets timeSeriesSets = selection.getExplicitlySelectedFilters().getTimeSeriesSets();

		if(timeSeriesSets.size()==1) {
			if (timeSeriesSets.get(0).getEnsembleId()==null || timeSeriesSets.get(0).getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
				return;
			try {
				SystemActivityDescriptors systemActivityDescriptors = environment.getDataStore().getRuns().getSystemActivityDescriptors();
				SystemActivityDescriptor creator = systemActivityDescriptors.get(environment.getSession().getSessionTaskRunId());
				long systemTime = environment.getTimeZero();
				TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(creator, systemTime);
				timeSeriesView.setThresholdsVisible(true);
				timeSeriesView.setMissingSampleVisible(false);
				TimeSeriesArrays array = timeSeriesView.read(timeSeriesSets);

				ensembleList.removeAll();
				String[] data = new String[array.size()];
				for( int i=0,n=array.size(); i<n; i++) {
					TimeSeriesArray timeSeriesArray = array.get(i);
					data[i] = ""+timeSeriesArray.getHeader().getEnsembleMemberIndex();
				}
				ensembleList = new JList(data);

			}
			catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}
		else {
			ensembleList = new JList();
		}

		ensembleScrollPane.getViewport().add(ensembleList);
	}

	/**
	 * Called by the loader thread. It takes the pending infos and asks a fresh view to schedule
	 * their download. When nothing is pending, it clears downloadingBlobsScheduled, which ends the
	 * wait cursor.
	 */
	private void scheduleDownloadRequiredTimeSeriesForSelectedParameter() {
		TimeSeriesInfos timeSeriesInfos =
				downloadRequiredTimeSeriesInfosForSelectedParameter.getAndSet(TimeSeriesInfos.NONE);
		if (timeSeriesInfos == TimeSeriesInfos.NONE) {
			downloadingBlobsScheduled = false;
			return;		
		}
		try {
			SystemActivityDescriptors systemActivityDescriptors = environment.getDataStore().getRuns().getSystemActivityDescriptors();
			SystemActivityDescriptor creator = systemActivityDescriptors.get(environment.getSession().getSessionTaskRunId());
			long systemTime = environment.getTimeZero();
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(creator, systemTime);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setMissingSampleVisible(false);
			downloadingBlobsScheduled = timeSeriesView.scheduleDownloadRequiredInfos(timeSeriesInfos);
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Rebuilds the filter selection with its subfilters, may select all parameters of the first
	 * selected filter, zooms to that filter's extent, clears the location and parameter selections
	 * and redraws everything.
	 */
	private void filterListValueChanged(TreeSelectionEvent e) {
		assert e != null;
		if (disableEvents) return;
		bufferedMapBean.markShapeLocotionsDirty();
		filters.deselectAll();
		TreePath[] treePaths = filterTree.getSelectionPaths();
		if (treePaths != null) {
			for (int i = 0; i < treePaths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
				ExplorerFilter filter = (ExplorerFilter) node.getUserObject();
				filter.setSelected(true);
				setSelectedSubfilters(filter);
			}
		}
		ExplorerFilter firstSelected = filters.getFirstSelected();
		if (firstSelected != null) {
			if (firstSelected.isSelectAllParsByDefault()) {
				firstSelected.getParameters().selectAll();
			}
			zoomToFilterExtent();
		}
		locations.deselectAll();
		parameters.deselectAll();
		parameterTree.getSelectionModel().clearSelection();
		updateUI();
		updateFewsExplorerSelection();
	}

	/**
	 * Marks visible, unselected subfilters as selected but not explicitly selected, recursing
	 * through every level, so getExplicitlySelectedFilters still returns only the clicked filters.
	 */
	private void setSelectedSubfilters(ExplorerFilter filter) {
		Iterator i = filter.subFilterIterator();
		while (i.hasNext()) {
			String id = (String) i.next();
			ExplorerFilter subFilter = filters.get(id);
			if (!subFilter.isSelected() && subFilter.isVisible()) {
				subFilter.setSelected(true);
				subFilter.setExplicitSelected(false);
			}
			setSelectedSubfilters(subFilter);
		}
	}

	/**
	 * Copies the list selection into the task-run model; the icons follow on the next updateUI.
	 */
	private void taskRunListValueChanged(ListSelectionEvent e) {
		assert e != null;
		if (disableEvents) return;
		bufferedMapBean.markShapeLocotionsDirty();
		Object[] items = taskRunList.getSelectedValues();
		taskRuns.deselectAll();
		for (int i = 0; i < items.length; i++) {
			ExplorerTaskRun item = (ExplorerTaskRun)items[i];
			item.setSelected(true);
		}
	}

	/**
	 * Needs at least one selected filter and one selected parameter; otherwise the previous
	 * hand-off value stays in place.
	 */
	private void detectDownloadRequiredTimeSeriesForSelectedParameter() {
		assert EventQueue.isDispatchThread();
		if (filters.getSelectedCount() == 0) return;
		if (parameters.getSelectedCount() == 0) return;
		Parameters selectedParameters = parameters.getSelection().getParameters();
		TimeSeriesSets selectedTimeSeriesSets = filters.getSelection().getFilters().getTimeSeriesSets().getSubTimeSeriesSets();
		downloadRequiredTimeSeriesInfosForSelectedParameter.set(timeSeriesInfos.subSet(selectedParameters, selectedTimeSeriesSets, true));
	}

	/**
	 * Enables each visible parameter only when infos exist for it and the selected task runs.
	 * Without a location selection, all infos limited to the selected filters' sets count; with
	 * one, only the infos of those locations. A parameter without data is disabled and gets icon
	 * 55.
	 */
	private void updateParameterIcons() {
		assert EventQueue.isDispatchThread();
		TimeSeriesSets timeSeriesSets;
		Locations locations = this.locations.getSelectionIncludingChildrenFromSelectedParents();
		TimeSeriesInfos locationSubSet;
		if (locations.size() == 0) {
			locations = this.locations.getVisibleItems2();
			timeSeriesSets = filters.getSelection().getFilters().getTimeSeriesSets().getSubTimeSeriesSets();
			locationSubSet = timeSeriesInfos;
		}
		else {
			timeSeriesSets = null;
			locationSubSet = timeSeriesInfos.subSet(locations, filters.getSelection().getFilters().getTimeSeriesSets().getSubTimeSeriesSets());
		}
		TaskRunDescriptors taskRunDescriptors = taskRuns.getSelection().getTaskRunDescriptors();

		boolean validationVisible = filters.getSelection().isValidationsIconsVisible();
		ExplorerParameters visibleItems = parameters.getVisibleItems(parametersSortOption);
		for (ExplorerParameter item : visibleItems) {
			TimeSeriesInfos subSet = locationSubSet.subSet(taskRunDescriptors, item.getParameter(), timeSeriesSets);
			item.setEnabled(subSet.size() > 0);
			if (subSet.size() == 0) {
				item.setIcon(FewsIcons.getIcon(55));
				continue;
			}
			TimeSeriesInfo timeSeriesInfo = subSet.combine();
			Icon icon = FewsIcons.getParameterIcon(item.isEnabled(), validationVisible, !validationVisible, false, timeSeriesInfo);
			icon = new IconBackground(locationTree.getBackground(), icon);
			item.setIcon(icon);
		}
	}

	/**
	 * Two passes. The first computes each visible location's map icon, combined info,
	 * first-parameter info and importance level from the selected parameters, or from all visible
	 * ones when none are selected. The second pads the list icons to the widest map icon plus 2,
	 * so names line up: widths 16 and 20 give 22 for every list icon.
	 */
	private void updateLocationIcons() {
		assert EventQueue.isDispatchThread();
		Parameters parameters;
		TimeSeriesSets timeSeriesSets;
		if (this.parameters.getSelectedCount() > 0) {
			parameters = this.parameters.getSelection().getParameters();
			timeSeriesSets = filters.getSelection().getFilters().getTimeSeriesSets().get(parameters).getSubTimeSeriesSets();
		}
		else {
			parameters = this.parameters.getVisibleItems(parametersSortOption).getParameters();
			timeSeriesSets = filters.getSelection().getFilters().getTimeSeriesSets().getSubTimeSeriesSets();
		}
		TaskRunDescriptors taskRunDescriptors = taskRuns.getSelection().getTaskRunDescriptors();

		int maxWidth = 0;
		int maxHeight = 0;
		boolean validationVisible = filters.getSelection().isValidationsIconsVisible();

		for (int i = 0, n = locations.getCount(); i < n; i++) {
			ExplorerLocation item = locations.get(i);

			if (item.isVisible()) {
				TimeSeriesInfos subSet = timeSeriesInfos.subSet(taskRunDescriptors, item.getLocation(), timeSeriesSets);
				TimeSeriesInfos firstParameterSubSet = null;
				// Tries the parameters in order and stops at the first with infos for this
				// location; that info feeds the tooltips.
				for (int j = 0, m = parameters.size(); j < m; j++) {
					firstParameterSubSet = subSet.subSet(parameters.get(j));
					if (firstParameterSubSet.size() > 0) break;
				}
				TimeSeriesInfo info = subSet.combine();
				TimeSeriesInfo firstParamterInfo = firstParameterSubSet.combine();
				boolean enabled = subSet.size() > 0;

				Icon icon = FewsIcons.getTimeSeriesIcon(item.getLocation().getIcon(),  enabled, validationVisible, !validationVisible, !validationVisible, info);
				int iconImportanceLevel = FewsIcons.getTimeSeriesIconImportanceLevel(info, enabled, validationVisible, !validationVisible);

				if (icon.getIconWidth() > maxWidth) maxWidth = icon.getIconWidth();
				if (icon.getIconHeight() > maxHeight) maxHeight = icon.getIconHeight();

				item.setEnabled(enabled);
				item.setMapIcon(icon);
				item.setTimeSeriesInfo(info);
				item.setFirstParameterTimeSeriesInfo(firstParamterInfo);
				item.setIconImportanceLevel(iconImportanceLevel);
			}
		}

		for (int i = 0, n = locations.getCount(); i < n; i++) {
			ExplorerLocation item = locations.get(i);
			if (item.isVisible() && (item.getMapIcon()) != null) {
				IconBackground listIcon = new IconBackground(locationTree.getBackground(), item.getMapIcon(), maxWidth + 2, item.getMapIcon().getIconHeight());
				item.setIcon(listIcon);
			}
        }
	}

	/**
	 * Recomputes each run's icon; a run shows as current when any of its module runs is current.
	 */
	private void updateTaskRunIcons() {
        ModuleInstanceRunDescriptors moduleInstanceRunDescriptors = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors();
        for (ExplorerTaskRun explorerTaskRun : taskRuns) {
			TaskRunDescriptor taskRunDescriptor = explorerTaskRun.getTaskRunDescriptor();
			boolean current = moduleInstanceRunDescriptors.isAnyTaskRunChildCurrent(taskRunDescriptor);
			Icon icon = FewsIcons.getForecastIcon(taskRunDescriptor, current);
			icon = new IconBackground(locationTree.getBackground(), icon);
			explorerTaskRun.setIcon(icon);
		}
	}

	/**
	 * Rebuilds the status bar fields by string key; updateStatusBar refreshes them by the same
	 * keys. The time-zero field opens the time dialog only when system time is set by hand.
	 */
	private void configureStatusBar() {
		assert EventQueue.isDispatchThread();
		Date date = new Date();
		statusBar.removeFields();
		if (explorerOptions.userName) {
			statusBar.addField(System.getProperty("user.name"), String.valueOf(1));
		}
		if (!environment.isAdjustSystemTimeAutomatically()) {
			statusBar.addField(Application.getLanguage().getString("FewsExplorer.34") +
					environment.getStatusBarSystemTimeDateFormat().format(new Date(environment.getTimeZero())), String.valueOf(2), setTimesDialogActivateMouseListener);
		}
		else {
			statusBar.addField(Application.getLanguage().getString("FewsExplorer.34") +
					environment.getStatusBarSystemTimeDateFormat().format(new Date(environment.getTimeZero())), String.valueOf(2));
		}
		if (explorerOptions.timeGMT) {
			statusBar.addField(environment.getStatusBarGmtDateFormat().format(date), "3");
		}
		if (explorerOptions.timeCurrent) {
			statusBar.addField(environment.getStatusBarLocalDateFormat().format(date), "4");
		}
		if (explorerOptions.timeLastRefresh) {
			long lastRefreshTime = environment.getLastSynchTime();
			// Long.MIN_VALUE marks that no synchronisation has happened yet, so the field shows
			// the not-yet-refreshed text instead of a date.
			if (lastRefreshTime != Long.MIN_VALUE) {
				statusBar.addField(Application.getLanguage().getString("FewsExplorer.35") +
						environment.getStatusBarSystemTimeDateFormat().format(new Date(lastRefreshTime)), String.valueOf(5));
			}
			else {
				statusBar.addField(Application.getLanguage().getString("FewsExplorer.36"), "5");
			}
		}
		if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
			statusBar.addField(getArchiveName(), "archive");
			statusBar.setBackground(PredefinedColor.STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE.getColor(), "archive");
		}
		if (explorerOptions.statusOfSystem) {
			statusBar.addField(environment.getMcConnectionStatusText(), "6");
		}
		if (explorerOptions.mouseCoordinates) {
			// The blank text reserves width for the coordinates that displayMouseCoordinates
			// writes later.
			statusBar.addField(new String("                         "), "7");
		}
		statusBar.addField("         ", "8");
		statusBar.setIcon(getAcknowledgementIcon(environment.getUnacknLogLevel()), "8");

		statusBar.setFocusable(false);
	}

	private void applyExplorerOptionsToLayers() {
		assert (!isVisible()) || EventQueue.isDispatchThread();
		bufferedMapBean.getLayer(ScaleBarLayer.class).setVisible(explorerOptions.scaleBar);
		bufferedMapBean.getLayer(NorthArrowLayer.class).setVisible(explorerOptions.northArrow);
		bufferedMapBean.getLayer(LocationLabelLayer.class).setVisible(explorerOptions.mapLabels);
	}

	/**
	 * Runs every second on the event thread. It advances time zero first when set automatically
	 * and the database is not compacting, then refreshes the status bar.
	 */
	private final ActionListener updateStatusBarTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;

			if (environment.isAdjustSystemTimeAutomatically() && !environment.isCompacting()) {
				autoAdjustSystemTime();
			}
			updateStatusBar();
		}
	};

	/**
	 * Refreshes the text, colours and tooltips of the fields added by configureStatusBar. Fields 3
	 * and 4 are set even when the options left them out.
	 */
	private void updateStatusBar() {
		menuBar.setConnected(environment.getMcConnectionStatus() == FewsExplorerEnvironment.MCConnectionStatus.LOGGED_IN);
		statusBar.setText(Application.getLanguage().getString("FewsExplorer.34") +
				environment.getStatusBarSystemTimeDateFormat().format(new Date(environment.getTimeZero())), "2");
		Date now = new Date();
		statusBar.setText(environment.getStatusBarGmtDateFormat().format(now), "3");
		statusBar.setText(environment.getStatusBarLocalDateFormat().format(now), "4");
		if (explorerOptions.timeLastRefresh) {
			if (environment.getLastSynchTime() != Long.MIN_VALUE) {
				statusBar.setText(Application.getLanguage().getString("FewsExplorer.35") +
						environment.getStatusBarSystemTimeDateFormat().format(new Date(environment.getLastSynchTime())), String.valueOf(5));
			}
			else {
				statusBar.setText(Application.getLanguage().getString("FewsExplorer.36"), "5");
			}
		}
		if (explorerOptions.statusOfSystem) {
			statusBar.setText(environment.getMcConnectionStatusText(), "6");
			statusBar.setBackground(environment.getMcConnectionStatusColor(), "6");
			statusBar.setToolTip(environment.getMcConnectionStatusToolTip(), "6");
		}
		// Archive connection state is displayed when an archive is configured
		if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
			statusBar.setBackground(getStatusBarArchiveBackgroundColor(), "archive");
			statusBar.setText(getArchiveName(), "archive");
			statusBar.setToolTip(getStatusBarArchiveToolTip(), "archive");
		}
		statusBar.setIcon(getAcknowledgementIcon(environment.getUnacknLogLevel()), "8");
		explorerOptions.setCurrentSystemTime(environment.getTimeZero());
	}

	/**
	 * Shows the archive name once the archive thread has one, and otherwise the not-connected
	 * text.
	 */
	private String getArchiveName() {
		String prefix = Application.getLanguage().getString("FewsExplorer.Archive");
		String archiveNotConnected = Application.getLanguage().getString("FewsExplorer.NotConnectedToArchive");
		String name = archiveName != null ? archiveName : archiveNotConnected;
		return prefix + ": " + name;
	}

	/**
	 * A missing name or stopped catalogue shows logged off, then a version mismatch shows the
	 * failover colour.
	 */
	private Color getStatusBarArchiveBackgroundColor() {
		// A missing name or a stopped catalogue shows the logged-off colour, a version equal to
		// this client's shows logged on, and any other version the failover colour.
		if (archiveName == null || !archiveCatalogueIsRunning)
			return PredefinedColor.STATUS_BAR_LOGGED_OFF_FROM_ARCHIVE.getColor();
		return archiveVersion.equals(implementationVersion) ? PredefinedColor.STATUS_BAR_LOGGED_ON.getColor() :
				PredefinedColor.STATUS_BAR_FAILOVER.getColor();
	}

	/**
	 * The checks run in the same order as the colour choice, so tooltip and colour always agree.
	 */
	private String getStatusBarArchiveToolTip() {
		if (archiveName == null)
			return Application.getLanguage().getString("FewsExplorer.NotConnectedToArchiveToolTip");
		if (!archiveCatalogueIsRunning)
			return Application.getLanguage().getString("FewsExplorer.NotConnectedToCatalogueToolTip");
		if (archiveVersion.equals(implementationVersion))
			return TextUtils.format(Application.getLanguage().getString("FewsExplorer.ConnectedToArchiveToolTip"), new Object[]{archiveVersion});
		return TextUtils.format(Application.getLanguage().getString("FewsExplorer.ConnectedToOldArchiveToolTip"), new Object[]{archiveVersion, implementationVersion});
	}

	/**
	 * Compares time zero with the step time that previousTime gives for now. Only when they differ
	 * is time zero reset and a full reload requested, so most ticks do nothing.
	 */
	private void autoAdjustSystemTime() {
		long autoSystemTime = environment.getSimpleEquidistantTimeStep().previousTime(System.currentTimeMillis());
		if (environment.getTimeZero() == autoSystemTime) return;

		environment.setTimeZero();
		timeSeriesInfos = TimeSeriesInfos.NONE;
		timeSeriesInfosDirty.set(true);
		updateUI();
	}

	/**
	 * Writes the coordinates when the option is on, then updates the map tooltip for the shape
	 * under the mouse.
	 */
	private void bufferedMapBeanMouseMoved(MouseEvent e) {
		assert EventQueue.isDispatchThread();
		assert e != null;
		if (explorerOptions.mouseCoordinates) {
			displayMouseCoordinates(e.getX(), e.getY());
		}
		displayBufferedMapBeanToolTip(e);
	}

	private void displayBufferedMapBeanToolTip(MouseEvent e) {
		assert EventQueue.isDispatchThread();
		String shapeToolTipText = bufferedMapBean.getDefaultToolTipText(e);
		bufferedMapBean.setToolTipText(shapeToolTipText);
	}

	/**
	 * In verbose mode the tooltip is the raw info. Otherwise a location tooltip containing % or
	 * "html" serves as the template, else the default template is built. Each %TAG% is replaced
	 * from getLocationVars, unknown tags come back from the translator unchanged, and a template
	 * that cannot be parsed gives no tooltip.
	 */
	private String getLocationToolTipText(Location location, TimeSeriesInfo firstParameterInfo) {
		if (verboseLocationToolTipsVisible) {
			return firstParameterInfo.toString();
		}

		String template;
		if (location.getToolTipText() != null && (location.getToolTipText().indexOf('%') != -1 || location.getToolTipText().contains("html"))) {
			template = location.getToolTipText();
		}
		else {
			template = getDefaultLocationToolTipTemplate(location, firstParameterInfo);
		}

		final Map<String, String> locationVars = getLocationVars(location, firstParameterInfo);

		try {
			Translator translator = new Translator() {
				@Override
				public String translate(String text) {
					String res = locationVars.get(text);
					if (res == null) {
						return text;
					}
					else {
						return res;
					}
				}
			};
			return TextUtils.replaceTags(template, '%', '%', translator);
		}
		catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Fills the tag values: ID, NAME and DESCRIPTION always; LAST_VALUE and its time for
	 * historical series, or FORECAST_START_TIME otherwise; the maximum and minimum with their
	 * times; and RATING_CURVE_ID when a rating curve is valid at time zero.
	 */
	private Map<String, String> getLocationVars(Location location, TimeSeriesInfo firstParameterInfo) {
		Map<String, String> res = new HashMap<String, String>();

		res.put("ID", location.getId());
		res.put("NAME", location.getName());
		res.put("DESCRIPTION", location.getDescription());

		TimeSeriesSet timeSeriesSet = firstParameterInfo.getTimeSeriesSet();
		if (timeSeriesSet != null) {
			Parameter parameter = timeSeriesSet.getParameter();

			TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
			if (timeSeriesType.isHistorical()) {
				res.put("LAST_VALUE", format(firstParameterInfo.getLastValue(), parameter));
				res.put("LAST_VALUE_TIME", format(firstParameterInfo.getLastValueTime()));
			}
			else {
				res.put("FORECAST_START_TIME", format(getStartForecastTime(firstParameterInfo)));
			}
			res.put("MAXIMUM_VALUE", format(firstParameterInfo.getMaxValue(), parameter));
			res.put("MAXIMUM_VALUE_TIME", format(firstParameterInfo.getMaxValueTime()));
			res.put("MINIMUM_VALUE", format(firstParameterInfo.getMinValue(), parameter));
			res.put("MINIMUM_VALUE_TIME", format(firstParameterInfo.getMinValueTime()));
		}
		DeprecatedRatingCurveTransformation ratingCurve =
				activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());

		if(ratingCurve != null) {
			Period currentPeriod = ratingCurve.getValidPeriodForTime(environment.getTimeZero());
			if(currentPeriod != null) {
				res.put("RATING_CURVE_ID", ratingCurve.getRatingCurveIdConfiguredForPeriod(currentPeriod));
			}
		}

		return res;
	}

	/**
	 * External forecasts use their last external forecast time, other forecasts the T0 of their
	 * task run. Without a set, a non-forecast, or no task run, it gives Long.MIN_VALUE, which
	 * format shows as "-".
	 */
	private long getStartForecastTime(TimeSeriesInfo firstParameterInfo) {
		TimeSeriesSet timeSeriesSet = firstParameterInfo.getTimeSeriesSet();
		if (timeSeriesSet == null) return Long.MIN_VALUE;
		TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		if (!timeSeriesType.isForecast()) return Long.MIN_VALUE;
		if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
			return firstParameterInfo.getLastExternalForecastTime();
		}
		TaskRunDescriptor taskRunDescriptor = firstParameterInfo.getModuleInstanceRunDescriptor().getTaskRunDescriptor();
		if (taskRunDescriptor == TaskRunDescriptor.NONE) return Long.MIN_VALUE;
		return taskRunDescriptor.getTime0();
	}

	/**
	 * Uses the same rules as getLocationVars for choosing lines, so each tag in the template has a
	 * value. A plain location tooltip text without % is added as a literal line.
	 */
	private String getDefaultLocationToolTipTemplate(Location location, TimeSeriesInfo firstParameterInfo) {
		List<String> lines = new ArrayList<String>(7);

		lines.add("ID: %ID%");
		lines.add(Application.getLanguage().getString("FewsExplorer.41") + "%NAME%");

		String description = location.getDescription();
		if (description != null && location.getDescription().length() > 0) {
			lines.add("Desc: %DESCRIPTION%");
		}

		if (location.getToolTipText() != null) {
			lines.add(location.getToolTipText());
		}

		TimeSeriesSet timeSeriesSet = firstParameterInfo.getTimeSeriesSet();
		if (timeSeriesSet != null) {
			if (timeSeriesSet.getTimeSeriesType().isHistorical()) {
				lines.add("Last value [%LAST_VALUE%] Time [%LAST_VALUE_TIME%]");
			}
			else {
				lines.add("Forecast Start Time [%FORECAST_START_TIME%]");
			}
			lines.add("Maximum [%MAXIMUM_VALUE%] Time [%MAXIMUM_VALUE_TIME%]");
		}

		DeprecatedRatingCurveTransformation ratingCurve =
				activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());

		if(ratingCurve != null) {
			Period currentPeriod = ratingCurve.getValidPeriodForTime(environment.getTimeZero());
			if(currentPeriod != null) {
				lines.add("Rating Curve ID: %RATING_CURVE_ID%");
			}
		}

		return TextUtils.join(lines.toArray(), '\n');
	}

	/**
	 * NaN prints as " - "; the unit comes from the parameter group's display unit, and no unit is
	 * added without a parameter.
	 */
	private String format(float value, Parameter parameter) {
		DecimalFormat decimalFormat = new DecimalFormat();
		String valueText = Float.isNaN(value) ? " - " : decimalFormat.format(value);
		String unitText = parameter == null ? "" : " (" + parameter.getGroup().getDisplayUnit() + ")";
		return valueText + unitText;
	}

	private String format(long time) {
		if(time == Long.MIN_VALUE) return "-";
		return environment.getDateFormat().format(new Date(time));
	}

	/**
	 * Alt clicks and right clicks are ignored. A symbol is found by exact hit, or else by
	 * findClickedShapeKey. Without Ctrl the click replaces the selection; with Ctrl it toggles
	 * that location. A double click also runs the double-click tasks, even when no symbol was hit.
	 */
	private void bufferedMapBeanMouseClicked(MouseEvent e) {
		assert EventQueue.isDispatchThread();

		if (e.isAltDown() || e.getButton() == MouseEvent.BUTTON3) return;

		int x = e.getX();
		int y = e.getY();
		int shapeIndex = bufferedMapBean.getShapeIndex(symbolLayer, x, y);
		String clickedShapeKey = (shapeIndex == -1) ? symbolLayer.findClickedShapeKey(x, y) : symbolLayer.getKey(shapeIndex);
		if (clickedShapeKey != null) {
			ExplorerLocation loc = locations.get(clickedShapeKey);
			if (!e.isControlDown()) {
				locations.deselectAll();
			}
			loc.setSelected(!loc.isSelected());
			updateParameterIcons();
			loadParameterTree();
			updateSelectedPolygons();
			updateMapIcons();
			updateMapLabels();
			// Events are not disabled here, so the tree listener runs too, which also updates the
			// dialogs, the docked selection and the pan.
			locationTree.setSelectionPaths(locations.getTreeNodeSelection());
			ExplorerLocation firstSelected = locations.getFirstSelected();
			if (firstSelected != null) {
				locationTree.scrollPathToVisible(new TreePath(firstSelected.getTreeNode().getPath()));
			}
		}
		if (e.getClickCount() == 2) {
			menuBar.runDoubleClickTasks();
		}
	}

	/**
	 * Inverts the map projection at the pixel, converts that latitude and longitude to the map
	 * datum, and shows x and y in field 7.
	 */
	private void displayMouseCoordinates(int pointX, int pointY) {
		assert EventQueue.isDispatchThread();

		LatLonPoint point = bufferedMapBean.getProjection().inverse(pointX, pointY);
		editableGeoPoint.setLatLongZ(point.getLatitude(), point.getLongitude(), 0);
		double x = editableGeoPoint.getX();
		double y = editableGeoPoint.getY();
		statusBar.setText(mouseCoordDecimalFormat.format(x) + " , " + mouseCoordDecimalFormat.format(y), "7");
	}

	/**
	 * Shows a position pointed at in another map (a grid display) in the coordinates field of the
	 * status bar, in the datum of that point.
	 */
	public void setCoordinatesInStatusBar(GeoPoint point) {
		assert EventQueue.isDispatchThread();
		if (!explorerOptions.mouseCoordinates) return;
		statusBar.setText(mouseCoordDecimalFormat.format(point.getX()) + " , " + mouseCoordDecimalFormat.format(point.getY()), "7");
	}

	@Override
	public ExplorerOptions getExplorerOptions() {
		return explorerOptions;
	}

	@Override
	public ExplorerLocations getExplorerLocations() {
		return locations;
	}

	@Override
	public ExplorerParameters getExploreParameters() {
		return parameters;
	}

	@Override
	public ExplorerFilters getExplorerFilters() {
		return filters;
	}

	@Override
	public TimeSeriesInfos getExplorerFiltersTimeSeriesInfos() {
		return timeSeriesInfos;
	}

	@Override
	public ExplorerTaskRuns getExplorerTaskRuns() {
		return taskRuns;
	}
	
	/**
	 * Returns a live view: each getter reads the current models, so a caller holding it sees later
	 * changes.
	 */
	public FewsExplorerSelection getSelection() {
		return new FewsExplorerSelection() {
			// The list holds member indexes as strings, so each selected value is parsed back to
			// an int.
			public int[] getSelectedEnsembleMembers() {
				Object[] values = ensembleList.getSelectedValues();
				int[] indexes = new int[values.length];
				for (int i = 0; i < values.length; i++) {
                    indexes[i] =  new Integer(values[i].toString());
                }
				return indexes;
			}
			@Override
			public Filters getFilters()	{
				return filters.getSelection().getFilters();
			}
			@Override
			public Filters getExplicitlySelectedFilters() {
				return filters.getExplicitSelection().getFilters();
			}
			@Override
			public Parameters getParameters() {
				return parameters.getSelection().getParameters();
			}
			@Override
			public Locations getLocations()	{
				return locations.getSelectionIncludingChildrenFromSelectedParents();
			}
			@Override
			public TaskRunDescriptors getTaskRunDescriptors() {
				return taskRuns.getSelection().getTaskRunDescriptors();
			}
			@Override
			public long getSystemTime() {
				return environment.getTimeZero();
			}

			@Override
			public RelativePeriod getRelativeViewPeriod() {
				return currentRelativeViewPeriod;
			}

			@Override
			public SystemActivityDescriptor getSystemActivityDescriptor() {
				return environment.getSystemActivityDescriptor();
			}

			/**
			 * The parts are selected in the trees, whose listeners update the explorer and the
			 * displays; only visible items can be selected. This explorer has no qualifier
			 * selection, so qualifiers are not applied.
			 */
			@Override
			public void setSelection(Filters f, Locations s, Parameters p, Qualifiers q) {
				// All four null clears all three trees. A non-null part replaces only its own
				// tree's selection; entries whose id is unknown or not visible are dropped.
				if (f == null && s == null && p == null && q == null) {
					filterTree.clearSelection();
					locationTree.clearSelection();
					parameterTree.clearSelection();
					return;
				}
				if (f != null) {
					List<TreePath> paths = new ArrayList<>();
					for (int i = 0; i < f.size(); i++) {
						ExplorerFilter filter = filters.get(f.get(i).getId());
						TreePath path = filter == null ? null : JTreeUtils.getTreePath(filterTree, filter);
						if (path != null) paths.add(path);
					}
					filterTree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
				}
				if (s != null) {
					List<TreePath> paths = new ArrayList<>();
					for (int i = 0; i < s.size(); i++) {
						ExplorerLocation location = locations.get(s.get(i).getId());
						if (location != null && location.isVisible()) paths.add(new TreePath(location.getTreeNode().getPath()));
					}
					locationTree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
				}
				if (p != null) {
					List<TreePath> paths = new ArrayList<>();
					for (int i = 0; i < p.size(); i++) {
						ExplorerParameter parameter = parameters.get(p.get(i).getId());
						if (parameter != null && parameter.isVisible()) paths.add(new TreePath(parameter.getTreeNode().getPath()));
					}
					parameterTree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
				}
			}
		};
	}

	/**
	 * Hands the selection to the docked displays that consume it (docking only: the displays
	 * are known there).
	 */
	private void updateFewsExplorerSelection() {
		if (!isDocking || explorerPluginLauncher == null) return;
		assert EventQueue.isDispatchThread();
		FewsExplorerSelection selection = getSelection();
		for (Component display : explorerPluginLauncher.getAllDisplays()) {
			if (display instanceof FewsExplorerSelectionConsumer) ((FewsExplorerSelectionConsumer) display).setFewsExplorerSelection(selection);
		}
		// The selected time series sets, and the headers of their series (read only when a display
		// follows them), handed by the launcher to the displays that take them.
		TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
		explorerPluginLauncher.updateTimeSeriesSetsSelectionConsumers(timeSeriesSets);
		if (!explorerPluginLauncher.getAllDisplays().stream().anyMatch(d -> d instanceof nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer)) return;
		try {
			FewsTimeSeriesHeaders headers = environment.createTimeSeriesView().createTimeSeriesHeaders(timeSeriesSets);
			nl.ixvodex.util.timeseries.TimeSeriesHeader[] array = new nl.ixvodex.util.timeseries.TimeSeriesHeader[headers.size()];
			for (int i = 0; i < array.length; i++) array[i] = headers.get(i);
			explorerPluginLauncher.updateTimeSeriesHeadersConsumers(array);
		} catch (DataStoreException e) {
			log.error("Cannot read the headers of the selected time series: " + e.getMessage(), e);
		}
	}

	/**
	 * Fatal and error levels get their own icons; every other level, including null, gets icon 34.
	 */
	private Icon getAcknowledgementIcon(Level logLevelValue) {
		Icon icon = null;
		if (logLevelValue == Level.FATAL) {
			icon = FewsIcons.getIcon(36);
		}
		else if (logLevelValue == Level.ERROR) {
			icon = FewsIcons.getIcon(35);
		}
		else {
			icon = FewsIcons.getIcon(34);
		}
		return icon;
	}

	@Override
	public BufferedMapBeanx getExplorerMapBean() {
		return bufferedMapBean;
	}

	private ActionListener debugOpenMostRecentForecast = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			openMostRecentForecast();
		}
	};

	private ActionListener debugOpenLastForecastForSelection = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			openLastForecastForSelection();
		}
	};

	private ActionListener debugSetSystemTimeToLastAvailableForSelection = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			setSystemTimeToLastAvailableForSelection();
		}
	};

	/**
	 * Uses the selected parameters, or all visible ones when none are selected. Without a location
	 * selection it takes the filters' own sets for those parameters; with one, it creates sets for
	 * the chosen locations.
	 */
	private TimeSeriesSets getSelectedTimeSeriesSets() {
		Parameters parameters;
		if (this.parameters.getSelectedCount() > 0) {
			parameters = this.parameters.getSelection().getParameters();
		}
		else {
			parameters = this.parameters.getVisibleItems(parametersSortOption).getParameters();
		}
		Locations locations = this.locations.getSelectionIncludingChildrenFromSelectedParents();
		if (locations.size() == 0) {
			return filters.getSelection().getFilters().getTimeSeriesSets(parameters);
		}
		else {
			return filters.getSelection().getFilters().createTimeSeriesSets(parameters, locations);
		}
	}

	/**
	 * Re-dispatches a copy of the latest task's properties. It does nothing while a local task
	 * runs, without a task or properties, or without run permission for the workflow.
	 */
	private ActionListener debugRunLastCreatedTask = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			if (environment.isLocalTaskRunning()) return;
			TaskDescriptor newest = environment.getDataStore().getRuns().getTaskDescriptors().getLatest();
			if (newest == null) return;
			TaskProperties taskProperties = newest.getTaskProperties();
			if (taskProperties == null) return;
			if (!userHasRunWorkflowPermission(taskProperties.getWorkflowId())) return;
			try {
				environment.getTaskDispatcher().dispatch(taskProperties.copy());
			}
			catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	};

	/**
	 * Unknown workflows give false; a denial is only logged at debug level.
	 */
	private boolean userHasRunWorkflowPermission(String workflowId) {
		boolean result = false;
		WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor != null) {
			String requiredPermission = workflowDescriptor.getRunPermission();

			result = Permissions.getInstance().hasPermission(requiredPermission);
			if (!result) {
				if (log.isDebugEnabled()) {
					log.debug("User does not have permission " + requiredPermission + " for workflowId " + workflowId);
				}
			}
		}
		return result;
	}

	/**
	 * No debug task in the config means anyone may open the debug menu.
	 */
	private boolean userHasViewDebugMenuPermission() {
		if (requiredPermissionForDebugMenu == null)	return true;
		return Permissions.getInstance().hasPermission(requiredPermissionForDebugMenu);
	}

	/**
	 * Unknown workflows give false without a message. A denied view permission shows an error
	 * dialog and logs the denial.
	 */
	private boolean userHasViewWorkflowPermission(String workflowId) {
		boolean result = false;
		WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor != null) {
			String requiredPermission = workflowDescriptor.getViewPermission();
			result = Permissions.getInstance().hasPermission(requiredPermission);
			if (!result) {
				JOptionPane.showMessageDialog(null,
						"You have insufficient privileges to view a forecast for workflow ID " + workflowId + ".", "Explorer", JOptionPane.ERROR_MESSAGE);
				log.info("User does not have permission " + requiredPermission + " for workflowId " + workflowId);
			}
		}
		return result;
	}

	/**
	 * The chosen test file runs on its own thread, so the event thread stays free; test failures
	 * are logged by file name.
	 */
	private ActionListener debugRunWorkflowTestRun = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
			fileChooser.setDialogTitle("Choose a workflow test run");
			fileChooser.setAcceptAllFileFilterUsed(false);
			String[] exts = {"xml"};
			SimpleFileFilter fileFilter = new SimpleFileFilter(exts, ".xml (xml files)");
			fileChooser.setFileFilter(fileFilter);
			int returnVal = fileChooser.showOpenDialog(FewsExplorer.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				final File file = fileChooser.getSelectedFile();
				if (file != null) {

					Runnable runnable  = new Runnable() {
						@Override
						public void run() {
							try {
								WorkflowTestRun wfRun = new WorkflowTestRun(FewsExplorer.this.environment);
								wfRun.run(file);
							} catch (WorkflowTestRunException e) {
								log.error("Error while running workflow test for: " + file.getName() + ". Message: " + ExceptionUtils.getMessage(e), e);
							}
						}
					};
					Thread thread = new Thread(runnable, "Workflow test run");
					thread.start();
				}
			}
		}
	};

	private ActionListener debugOpenMostRecentCurrentForecast = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			openMostRecentCurrentForecast();
		}
	};

	/**
	 * Switching temporary blobs is followed by a redraw, so icons reflect the new setting.
	 */
	private ActionListener debugSaveTemporaryTimeSeries = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			environment.getDataStore().getRuns().getTimeSeriesBlobs().setSavingTemporaryBlobs(item.isSelected());
			updateUI();
		}
	};

	/**
	 * The filter tree also needs updateUI, because its nodes are not rebuilt by the explorer's
	 * updateUI.
	 */
	private ActionListener debugIdsVisible = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			idsVisible = item.isSelected();
			updateUI();
			filterTree.updateUI();
		}
	};

	private ActionListener debugNamesVisible = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			namesVisibe = item.isSelected();
			updateUI();
		}
	};

	private ActionListener debugDescriptionsVisible = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			descriptionsVisibe = item.isSelected();
			updateUI();
		}
	};

	private ActionListener debugVerboseLocationToolTipsVisible = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
			verboseLocationToolTipsVisible = item.isSelected();
		}
	};

	private ActionListener debugOpenTimeSeriesTableViewerActionListener = new ActionListener() {		
		public void actionPerformed(ActionEvent e) {
			TimeSeriesTableViewer viewer = new TimeSeriesTableViewer();
			viewer.run(environment, null);
		}
	};

	private ActionListener debugOpenWorkflowNavigatorActionListener = new ActionListener() {		
		@Override
		public void actionPerformed(ActionEvent e) {
			FewsExplorerPluginFrame pluginFrame = new FewsExplorerPluginFrame(FewsExplorer.this, new WorkflowNavigator());
			pluginFrame.run(environment,null);
		}
	};

	/**
	 * An operator client refreshes its data store before the infos are reset and reloaded; a
	 * refresh error is logged and the reload still happens.
	 */
	private ActionListener debugLoadTimeSeriesInfoActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			if(disableEvents) return;
			assert !environment.isCompacting();
			if (environment.getClientTypeId().equalsIgnoreCase("Operator Client")) {
				try {
					environment.refreshDataStore();
				} catch (DataStoreException e) {
					log.error("DataStore error: " + ExceptionUtils.getMessage(e), e);
				}
			}
			timeSeriesInfos = TimeSeriesInfos.NONE;			
			timeSeriesInfosDirty.set(true);
			updateUI();
		}
	};

	private ActionListener debugClearTrackOpenSqlObjectsActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};

	private ActionListener debugTrackingSqlObjectsEnabledActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};

	private ActionListener debugLogLocalDataStoreTableSpacesActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					DatabaseTableSpaceAnalyser.run(environment.getDataSource());
				}
			};
			thread.start();
		}
	};

	/**
	 * Both entries ask the environment to run the rolling barrel soon, ignoring clicks while
	 * events are suppressed.
	 */
	private ActionListener rollingBarrelMenuItemActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			environment.runRollingBarrelSoon();
		}
	};
	private ActionListener debugRollingBarrelActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			environment.runRollingBarrelSoon();
		}
	};
	private ActionListener debugDeleteLocalDataStoreActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			environment.clearLocalDataStore();
		}
	};

	private ActionListener debugCompactDatabaseActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			environment.compactDatabaseSoon();
		}
	};

	private ActionListener debugAcknowledgeAll = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (disableEvents) return;
			environment.acknowledgeAll();
		}
	};
	private AviRecorder aviRecorder = null;

	/**
	 * Starting closes any previous recorder first; recording begins only when the user picks a
	 * file.
	 */
	private ActionListener debugStartRecordingActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (aviRecorder != null) {
				aviRecorder.close();
			}
			aviRecorder = new AviRecorder();
			aviRecorder.setParentWindow(FewsExplorer.this);
			boolean succesful = aviRecorder.chooseFile();
			if (succesful){
				aviRecorder.start();
			}
		}
	};

	/**
	 * Pause stops the recorder but keeps it, so start replaces it with a new recorder.
	 */
	private ActionListener debugPauseRecordingActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (aviRecorder == null) return;
			aviRecorder.stop();
		}
	};
	private ActionListener debugStopRecordingActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (aviRecorder == null) return;
			aviRecorder.stop();
			aviRecorder.close();
			aviRecorder = null;
		}
	};

	private ActionListener debugCopyCurrentMapScaleToClipboardActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			ClipboardUtils.setText("1:" + bufferedMapBean.getScale()) ;
		}
	};

	/**
	 * Copies the map datum, the extent corners as left/right/top/bottom elements in that datum,
	 * and the raw west, east, south and north degrees, one per line.
	 */
	private ActionListener debugCopyCurrentMapExtentToClipboardActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			List<Object> text = new ArrayList();
			OMRect rect = bufferedMapBean.getExtent();
			GeoDatum geoDatum = bufferedMapBean.getGeoDatum();
			GeoPoint ul = geoDatum.createLatLongZ(rect.getNorthLat(), rect.getWestLon(), 0);
			GeoPoint lr = geoDatum.createLatLongZ(rect.getSouthLat(), rect.getEastLon(), 0);
			text.add(geoDatum);
			text.add("<left>" + ul.getX() + "</left>");
			text.add("<right>" + lr.getX() + "</right>");
			text.add("<top>" + ul.getY() + "</top>");
			text.add("<bottom>" + lr.getY() + "</bottom>");
			text.add("");
			text.add("west long, east long, south lat, north lat");
			text.add(Float.valueOf(rect.getWestLon()));
			text.add(Float.valueOf(rect.getEastLon()));
			text.add(Float.valueOf(rect.getSouthLat()));
			text.add(Float.valueOf(rect.getNorthLat()));
			ClipboardUtils.setText(TextUtils.join(text.toArray(), '\n'));
		}
	};

	/**
	 * Serialises the selected sets as a timeSeriesSets XML document to the clipboard; errors are
	 * logged.
	 */
	private ActionListener debugCopySelectedTimeSeriesSetsToClipboard = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
			TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
			TimeSeriesSetsComplexType timeSeriesSetsComplexType = new TimeSeriesSetsComplexType();
			for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
				TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
				TimeSeriesSetComplexType castorObject = TimeSeriesSet.getCastorObject(timeSeriesSet);
				timeSeriesSetsComplexType.addTimeSeriesSet(castorObject);
			}
			ClipboardUtils.setText(CastorUtils.getXmlText(timeSeriesSetsComplexType, "timeSeriesSets", "timeSeriesSets.xsd"));
			}
			catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	};

	/**
	 * Reads one time series set from the clipboard and adds it as a temporary filter named by the
	 * user, with id "temporary" plus the current filter count (for example "temporary12" with 12
	 * filters). The filter models and tree are rebuilt and the new filter is selected.
	 */
	private ActionListener debugPasteSelectedTimeSeriesSetsFromClipboardAsFilter = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				String text = ClipboardUtils.getText();
				TimeSeriesSetComplexType timeSeriesSetComplexType =
						(TimeSeriesSetComplexType)Unmarshaller.unmarshal(TimeSeriesSetComplexType.class, new StringReader(text));
				TimeSeriesSet timeSeriesSet =
						TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, activeRegionConfig, DateUtils.GMT);
				String name = JOptionPane.showInputDialog("Give filter name");
				if (name == null) return;
				Filters regionConfigFilters = activeRegionConfig.getFilters();
				Filter filter = new Filter(
						"temporary" + regionConfigFilters.size(),
						name,
						"temporary filter",
						null,
						null,
						true,
						null,
						new TimeSeriesSets(timeSeriesSet),
						new LinkedHashMap(0));
				regionConfigFilters.addTemporaryFilter(filter);
				initExplorerFilters();
				timeSeriesInfos = TimeSeriesInfos.NONE;
				timeSeriesInfosDirty.set(true);
				filters.get(filter.getId()).setSelected(true);
				loadFilterList();
				updateUI();
			}
			catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	};

	/**
	 * Paints the map into an RGB image the size of the map component and writes it as
	 * currentmap.png in the working directory.
	 */
	private ActionListener debugCreatePNGfileFromCurrentMapActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			int height = bufferedMapBean.getHeight();
			int width = bufferedMapBean.getWidth();
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
            Graphics2D graphics = (Graphics2D) g;
            bufferedMapBean.paint(graphics);
            try {
				ImageIO.write(image, "png", new File("currentmap.png"));
			}
			catch (IOException e1) {
				throw new RuntimeException(e1);
			}
		}
	};

	/**
	 * Flushes pending blobs before clearing the caches, so the clear cannot drop unwritten data.
	 */
	private ActionListener debugClearTimeSeriesMemoryCaches = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			TimeSeriesBlobs blobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
			try {
				blobs.flush();
			}
			catch (DataStoreException e1) {
				throw new RuntimeException(e1);
			}
			blobs.clearCaches();
			blobs.trimAdminToSize();
		}
	};

	private ActionListener debugRestartActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			environment.exit(true, false);
		}
	};

	private ActionListener debugExportDefaultConfigActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			File file = askExportDir();
			if (file == null) return;
			try {
				environment.getDataStore().getConfig().exportDefaults(file);
			}
			catch (DataStoreException e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	};

	private ActionListener debugExportLocationSetsToEsricShapeFilesConfigActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			File exportDir = askExportDir();
			if (exportDir == null) return;

			// The user picks from all available charsets, with ISO-8859-1 offered first;
			// cancelling exports nothing.
			Object[] charsets = Charset.availableCharsets().values().toArray();
			Charset defaultCharset = Charset.forName("ISO-8859-1");

			Charset charset = (Charset)JOptionPane.showInputDialog(
					FewsExplorer.this,
					"Choose Charset",
					"Export Location Sets to Shape Files",
					JOptionPane.WARNING_MESSAGE,
					null,
					charsets,
					defaultCharset);
			if (charset == null) return;
			environment.getDataStore().getConfig().exportDefaultConfigToShapeFiles(exportDir, charset);
		}
	};

	private ActionListener debugExportIrregularGridsToEsricShapeFilesConfigActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			File exportDir = askExportDir();
			if (exportDir == null) return;

			environment.getDataStore().getConfig().getDefaultRegionConfig().getGrids().exportToShapeFiles(exportDir, Charset.forName("ISO-8859-1"));
        }
	};

	/**
	 * Reads all available rating-curve series at time zero and writes them as RatingCurves.xml in
	 * the chosen directory, with GMT times and default-region id mapping.
	 */
	private ActionListener debugExportRatingCurves = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			File exportDir = askExportDir();
			if (exportDir == null) return;
			try {

				SystemActivityDescriptor creator = environment.getDataStore().getRuns().getSystemActivityDescriptors().get(environment.getSession().getSessionTaskRunId());
				TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(creator, environment.getTimeZero());
				timeSeriesView.setThresholdsVisible(true);

				FewsTimeSeriesHeaders headers = timeSeriesView.createAvailableRatingCurveHeaders();
				TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(headers);

				RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();
				UnitConversions unitConversions = regionConfig.getParameterGroups().getConfigUnitConversions();
				OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers());
				TimeSeriesExportContent content = new TimeSeriesExportContent(
						timeSeriesArrays, DateUtils.GMT, null, unitConversions, idMap, Float.NaN, false, true);

				FileUtils.write(new File(exportDir, "RatingCurves.xml"), content, new PiRatingCurveSerializer());
			}
			catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
	};

	/**
	 * The file name without extension must be a module instance id of the default region; the
	 * modifiers are then created for time zero.
	 */
	private ActionListener debugImportModelParameterModifiersActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			File importFile = askImportFile("Choose import file", "xml");
			if (importFile == null) return;
			String moduleInstanceId = FileUtils.getNameWithoutExt(importFile);
			
			if (environment.getDataStore().getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleInstanceId) != null){
				environment.getDataStore().getRuns().getModuleParameterModifiers().createFromFile(environment.getTimeZero(), environment.getSystemActivityDescriptor(), new String[]{moduleInstanceId}, importFile, "PARAMS");
			}
			else {
				log.error("moduleInstanceId does not exist: " + moduleInstanceId);
			}
		}
	};

	/**
	 * Returns the chosen file, or null on cancel; the extension filter applies only when one is
	 * given.
	 */
	private File askImportFile(String title, String fileExt) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle(title);
		fileChooser.setAcceptAllFileFilterUsed(false);
		if (fileExt != null) {
			fileChooser.setFileFilter(new SimpleFileFilter(fileExt));
		}

		int returnVal = fileChooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			if (file != null) return file;
		}
		return null;
	}

	/**
	 * Creates the chosen directory when missing and then requires it to be an empty directory,
	 * showing a message and returning null otherwise.
	 */
	private File askExportDir() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
		fileChooser.setDialogTitle("Choose a export dir");
		fileChooser.showSaveDialog(this);
		File res = fileChooser.getSelectedFile();

		if (res == null) return null;
		if (!res.exists()) {
			boolean successful = res.mkdir();
			if(!successful) {
				JOptionPane.showMessageDialog(this, "Can not create dir " + res);
				return null;
			}
		}
		if (!res.isDirectory()) {
			JOptionPane.showMessageDialog(this, "Selected file is not a directory " + res);
			return null;
		}
		if (res.listFiles().length != 0) {
			JOptionPane.showMessageDialog(this, "Selected dir is not empty " + res);
			return null;
		}
		return res;
	}

	private ActionListener debugStartVJDbcServerActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			environment.startVJDBCServer();
		}
	};

	private ActionListener debugCopyGribGeometryToClipboard = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			File file = askImportFile("Choose grib file", null);
			if (file == null) return;
			SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
			contentHandler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
			try {
				FileUtils.parse(file, new Grib2TimeSeriesParser(),contentHandler);
				TimeSeriesArrays arrays = contentHandler.getTimeSeriesArrays();
				String text = Grids.getGridsXmlFromTimeSeries(arrays);
				ClipboardUtils.setText(text);
				JOptionPane.showMessageDialog(FewsExplorer.this, text, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (IOException e1) {
				throw new RuntimeException(e1);
			}
		}
	};

	private ActionListener debugTerminateLocalTaskRuns = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
			if (localTaskDispatcher == null) return;
			localTaskDispatcher.terminateRunningAndPending();
		}
	};

	private File currentConvertDir = FewsInstance.getRegionDir();

	/**
	 * Converts every .fi file in the chosen tree to an .xml file beside it, then rewrites each
	 * .bin file that has such an .xml companion. Fi files are done first, so the bin step finds
	 * the new companions. The chooser reopens in the last directory used.
	 */
	private ActionListener debugConvertFiAndBinToXml = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setCurrentDirectory(currentConvertDir);
			fileChooser.setDialogTitle("Choose directory with FI and BIN files");
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);
			int res = fileChooser.showOpenDialog(FewsExplorer.this);
			if (res != JFileChooser.APPROVE_OPTION) return;
			currentConvertDir = fileChooser.getCurrentDirectory();
			File selectedFile = fileChooser.getSelectedFile();

			File[] fiFiles = FileUtils.searchDirectoryStructure(selectedFile, FileUtils.getExtFilter("fi"));
			for (int i = 0; i < fiFiles.length; i++) {
				File fiFile = fiFiles[i];
				File xmlFile = FileUtils.getFileWithOtherExtension(fiFile, "xml");
				convertFiToXml(fiFile, xmlFile);
			}

			File[] binFiles = FileUtils.searchDirectoryStructure(selectedFile, FileUtils.getExtFilter("bin"));
			for (int i = 0; i < binFiles.length; i++) {
				File binFile = binFiles[i];
				File xmlFile = FileUtils.getFileWithOtherExtension(binFile, "xml");
				if (xmlFile.exists()) {
					convertBinToXml(binFile);
				}
			}
		}
	};

	/**
	 * Decodes a Fast Infoset file into indented XML with a four-space indent; errors are logged
	 * and the next file continues.
	 */
	private static void convertFiToXml(File fiFile, File xmlFile) {
		log.info("Convert " + fiFile);
		try {
			Transformer tx = TransformerFactory.newInstance().newTransformer();
			InputStream in = new BufferedInputStream(new FileInputStream(fiFile));
			try {
				OutputStream out = new BufferedOutputStream(new FileOutputStream(xmlFile));
				try {
					tx.setOutputProperty(OutputKeys.INDENT, "yes");
					tx.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
					tx.transform(new FastInfosetSource(in), new StreamResult(out));
				}
				finally {
					out.close();
				}
			}
			finally {
				in.close();
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Reads the series through the .xml companion of the bin file and writes them in PI version
	 * 1.6 to a file with the bin.xml extension, in the parser's time zone.
	 */
	private static void convertBinToXml(File binFile) {
		log.info("Convert " + binFile);
		File xmlFile = FileUtils.getFileWithOtherExtension(binFile, "xml");
		File outXmlFile = FileUtils.getFileWithOtherExtension(binFile, "bin.xml");
		try {
			PiTimeSeriesParser timeSeriesParser = new PiTimeSeriesParser();
			TimeSeriesArrays arrays = TimeSeriesUtils.read(xmlFile, timeSeriesParser);
			arrays.write(outXmlFile, new PiTimeSeriesSerializer(PiVersion.VERSION_1_6), timeSeriesParser.getTimeZone());
		}
		catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * A header shows only when the explorer config gives its label, so without panel header labels
	 * all headers are hidden; the ensemble header is never shown.
	 */
	public void initPanelHeaderLabels() {
		boolean showFilterHeader = false;
		boolean showLocationHeader = false;
		boolean showParameterHeader = false;
		boolean showForecastHeader = false;
		boolean showEnsembleHeader = false;

		PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
		if (panelHeaderLabels != null) {
			if (panelHeaderLabels.getFilterPanelHeader() != null) {
				filterHeaderPanel.setHeaderText(panelHeaderLabels.getFilterPanelHeader());
				showFilterHeader = true;
			}
			if (panelHeaderLabels.getLocationPanelHeader() != null) {
				locationHeaderPanel.setHeaderText(panelHeaderLabels.getLocationPanelHeader());
				showLocationHeader = true;
			}
			if (panelHeaderLabels.getParameterPanelHeader() != null) {
				parameterHeaderPanel.setHeaderText(panelHeaderLabels.getParameterPanelHeader());
				showParameterHeader = true;
			}
			if (panelHeaderLabels.getForecastPanelHeader() != null) {
				taskRunHeaderPanel.setHeaderText(panelHeaderLabels.getForecastPanelHeader());
				showForecastHeader = true;
			}
		}

		filterHeaderPanel.setHeaderVisible(showFilterHeader);
		locationHeaderPanel.setHeaderVisible(showLocationHeader);
		parameterHeaderPanel.setHeaderVisible(showParameterHeader);
		taskRunHeaderPanel.setHeaderVisible(showForecastHeader);
		ensembleHeaderPanel.setHeaderVisible(showEnsembleHeader);
	}

	/**
	 * Classic layout only. Percentages become divider fractions: lists 20 gives 0.2, logging 10
	 * gives 0.9. Logged errors force the logging panel to 80, which gives 0.2; without configured
	 * sizes, errors alone move the log divider to 0.2.
	 */
	private void initPanelSizes() {

		if(isDocking) return;

		PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
		if (panelSizes == null) {
			if (loggingPanel.containsError()) {
				rightSplitPane.setDividerLocation(0.2);
				rightSplitPane.setResizeWeight(0.2);
			}
			return;
		}
		horizontalSplitPane.setDividerLocation(panelSizes.getListsPanelSize() / 100.);
		horizontalSplitPane.setResizeWeight(panelSizes.getListsPanelSize() / 100.);
		int loggingPanelSize = panelSizes.getLoggingPanelSize();
		if (loggingPanel.containsError()) {
			loggingPanelSize = 80;
		}
		double position = 1.0 - loggingPanelSize / 100.;
		rightSplitPane.setDividerLocation(position);
		rightSplitPane.setResizeWeight(position); 
		initVerticalSplitPaneSizes();
	}

	/**
	 * Splits the list heights by the configured percentages, peeling off one list per pane.
	 * Example: filter 20, location 30, parameter 30, forecast 20: 1-20/100 = 0.8, then 1-30/80 =
	 * 0.625, then 1-30/50 = 0.4, so filters get 20 and locations 30 of the remaining 50.
	 */
	private void initVerticalSplitPaneSizes() {

		PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
		if (panelSizes == null) {
			return;
		}
		double totalPercentage =
				panelSizes.getFilterListSize() +
				panelSizes.getParameterListSize() + 
				panelSizes.getLocationListSize() + 
				panelSizes.getForecastListSize();
		double position = 1 - (panelSizes.getForecastListSize() / totalPercentage);
		verticalSplitPane1.setDividerLocation(position);
		verticalSplitPane1.setResizeWeight(position); 
		verticalSplitPane1.updateUI();

		totalPercentage = totalPercentage - panelSizes.getForecastListSize();
		position = 1 - (panelSizes.getParameterListSize() / totalPercentage);
		verticalSplitPane2.setDividerLocation(position);
		verticalSplitPane2.setResizeWeight(position); 
		verticalSplitPane2.updateUI();

		totalPercentage = totalPercentage - panelSizes.getParameterListSize();
		position = 1 - (panelSizes.getLocationListSize() / totalPercentage);
		verticalSplitPane.setDividerLocation(position);
		verticalSplitPane.setResizeWeight(position); 
		verticalSplitPane.updateUI();
	}

	/**
	 * Created once and placed just above the clicked field. The time is reset to time zero only
	 * when the dialog is not already open, so an open dialog keeps the user's edits.
	 */
	private void showSetTimesDialog( Component relativeToComponent) {
		if (setCurrentTimeDialog == null) {
			setCurrentTimeDialog = new DateTimeSelectDialog(
					this, environment.getSimpleEquidistantTimeStep(), (SimpleDateFormat) environment.getDateFormat());
			setCurrentTimeDialog.setApplyListener(setTimesDialogApplyActionListener);
			setCurrentTimeDialog.setLocationRelativeTo(relativeToComponent);
			Point point = setCurrentTimeDialog.getLocation();
			point.translate(0, -setCurrentTimeDialog.getHeight());
			setCurrentTimeDialog.setLocation(point);
		}
		if (!setCurrentTimeDialog.isVisible()) {
			setCurrentTimeDialog.setTime(environment.getTimeZero());
		}
		setCurrentTimeDialog.setVisible(true);
	}

	private MouseListener setTimesDialogActivateMouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			showSetTimesDialog((Component) e.getSource());
		}
	};
	
	/**
	 * Applies only when system time is set by hand and actually changes; it then forces a full
	 * reload.
	 */
	private void setSystemTime(long time) {
		if (!environment.isAdjustSystemTimeAutomatically() && environment.getTimeZero() != time) {
			environment.setTimeZero(time);
			timeSeriesInfos = TimeSeriesInfos.NONE;
			timeSeriesInfosDirty.set(true);
			updateUI();
		}
	}

	private ActionListener setTimesDialogApplyActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {		
			setSystemTime(setCurrentTimeDialog.getTime());
		}
	};

	/**
	 * Interrupts both threads and waits up to 10 seconds for the loader, so it stops touching the
	 * models. Then it stops the timers, disposes the launcher, popup and displays, and removes the
	 * data-store listeners added in initGeneral.
	 */
	public void dispose() {
		loadTimeSeriesInfosThread.interrupt();
		loadArchiveConnectionStatusThread.interrupt();
		try {
			loadTimeSeriesInfosThread.join(10000);
		}
		catch (InterruptedException e) {
			// interrupted while waiting, continue disposing
		}
		if (mapToolBar != null) {
			mapToolBar.dispose();
		}
		if (bufferedMapBean != null) {
			bufferedMapBean.dispose();
		}
		if (statusBarTimer != null) {
            statusBarTimer.stop();
        }
		if (updateIconsTimer != null) {
            updateIconsTimer.stop();
        }
		if (explorerPluginLauncher != null) {
			explorerPluginLauncher.dispose();
		}
		if (taskRunCompletedPopupWindow != null){
			taskRunCompletedPopupWindow.dispose();
		}
		if (displays != null) {
			ShortcutsThumbnailModel thumbnailModel = (ShortcutsThumbnailModel) ThumbnailModelFactory.createThumbnailModel("shortcuts");
			thumbnailModel.dispose();
			disposeDisplays();
			displays.dispose();
		}
		if (environment != null) {
			DataStore dataStore = environment.getDataStore();
			Runs runs = dataStore.getRuns();
			runs.getTimeSeriesBlobs().removeChangeListener(timeSeriesBlobsChangeListener);
			runs.getTimeSeriesBlobs().removeInsertOrDeleteListener(timeSeriesBlobInsertOrDeleteListener);
			runs.getTaskRunDescriptors().removeCompletedStatusChangeListener(taskRunChangeListener);
            runs.getModuleInstanceRunDescriptors().removeCurrentsChangeListener(taskRunChangeListener);
		}
		if (loggingPanel != null) {
			loggingPanel.dispose();
		}
		super.dispose();
	}

	/**
	 * Collects the displays of all five dock locations and disposes those that are Disposable.
	 */
	private void disposeDisplays() {
		List<Component> list = displays.getDisplays(DockLocation.LEFT);
		list.addAll(displays.getDisplays(DockLocation.BOTTOM));
		list.addAll(displays.getDisplays(DockLocation.RIGHT));
		list.addAll(displays.getDisplays(DockLocation.TOP));
        list.addAll(displays.getDisplays(DockLocation.DOCUMENT));
		for (Component component : list) {
			if (component instanceof Disposable) {
				((Disposable) component).dispose();
			}
		}
    }

	/**
	 * Shows the modal options dialog and applies the options it returns.
	 */
	public void setExplorerOptionsNew() {
		FewsOptionsDialog dlg = new FewsOptionsDialog(this,
				environment.getSimpleEquidistantTimeStep(),
				(SimpleDateFormat) environment.getDateFormat(),
				environment,
				this,
				explorerOptions);
		dlg.showDialog();
		this.explorerOptions = dlg.getOptions();
		explorerOptionsActivate();
	}

	/**
	 * A changed time zero under manual time forces a full reload; the status bar and layer
	 * visibility always follow the options.
	 */
	public void explorerOptionsActivate() {
		if (!environment.isAdjustSystemTimeAutomatically() && environment.getTimeZero() != explorerOptions.currentSystemTime) {
			environment.setTimeZero(explorerOptions.currentSystemTime);
			timeSeriesInfos = TimeSeriesInfos.NONE;
			timeSeriesInfosDirty.set(true);
			updateUI();
		}
		configureStatusBar();
		applyExplorerOptionsToLayers();
	}

	/**
	 * With all switches off it returns the name alone. Otherwise the visible parts are joined by
	 * semicolons, leaving out a name equal to the id or a description equal to the name: id H1,
	 * name Bridge gives "H1;Bridge", and id H1, name H1 gives "H1".
	 */
	String getIdNameDescription(String id, String name, String description) {
		if (!idsVisible && !namesVisibe && ! descriptionsVisibe) return name;

		ArrayList<String> res = new ArrayList<String> (3);
		if (idsVisible && id != null) res.add(id);

		// if names visible check that id != name
		boolean nameEqualsId = idsVisible && namesVisibe &&  name != null && name.equals(id);
		if (namesVisibe &&  !nameEqualsId) res.add(name);

		// if descriptions and names visible check that description != name
		boolean descriptionEqualsName = descriptionsVisibe & namesVisibe &&  description != null && description.equals(name);
		if (descriptionsVisibe && description != null && !descriptionEqualsName) res.add(description);

		return TextUtils.join(res.toArray(), ';');
	}

	/**
	 * Adds the newest run with a current module run and moves time zero to its T0. It does nothing
	 * without such a run or without view permission.
	 */
	public void openMostRecentCurrentForecast() {
        ModuleInstanceRunDescriptors moduleInstanceRunDescriptors = environment.getDataStore().getRuns().getModuleInstanceRunDescriptors();
        TaskRunDescriptor newest = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestCurrent(moduleInstanceRunDescriptors);
		if (newest == null) return;
		if (!userHasViewWorkflowPermission(newest.getTaskDescriptor().getWorkFlowId())) return;
		addTaskRuns(new TaskRunDescriptors(newest));
		environment.setTimeZero(newest.getTime0());
		timeSeriesInfos = TimeSeriesInfos.NONE;
		timeSeriesInfosDirty.set(true);
		updateUI();
	}

	@Override
	public void openMostRecentForecast() {
		// Like the current variant, but takes the newest run that did not fully fail.
		TaskRunDescriptor newest = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestNotFullyFailed();
		if (newest == null) return;
		if (!userHasViewWorkflowPermission(newest.getTaskDescriptor().getWorkFlowId())) return;

		addTaskRuns(new TaskRunDescriptors(newest));
		environment.setTimeZero(newest.getTime0());
		timeSeriesInfos = TimeSeriesInfos.NONE;
		timeSeriesInfosDirty.set(true);
		updateUI();
	}

	/**
	 * Finds the last forecast for the selected sets, adds its run and moves time zero to its T0.
	 * No forecast, or no view permission, leaves everything unchanged.
	 */
	public void openLastForecastForSelection() {
		try {
			TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
			SystemActivityDescriptor creator = environment.getDataStore().getRuns().getSystemActivityDescriptors().get(environment.getSession().getSessionTaskRunId());
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(creator, environment.getTimeZero());
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(true);
			TaskRunDescriptor taskRunDescriptor = timeSeriesView.getLastForecast(timeSeriesSets);
			if (taskRunDescriptor == TaskRunDescriptor.NONE) return;
			String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
			if (!userHasViewWorkflowPermission(workflowId)) return;
			addTaskRuns(new TaskRunDescriptors(taskRunDescriptor));
			environment.setTimeZero(taskRunDescriptor.getTime0());
			timeSeriesInfos = TimeSeriesInfos.NONE;
			timeSeriesInfosDirty.set(true);
			updateUI();
		}
		catch (DataStoreException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Prefers the last external forecast time of the selection and falls back to the last time of
	 * any value; when both are Long.MIN_VALUE, time zero stays.
	 */
	public void setSystemTimeToLastAvailableForSelection() {
		try {
			TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
			SystemActivityDescriptor creator = environment.getDataStore().getRuns().getSystemActivityDescriptors().get(environment.getSession().getSessionTaskRunId());
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(creator, environment.getTimeZero());
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(true);
			long time = timeSeriesView.getLastExternalForecastTime(timeSeriesSets);
			if (time == Long.MIN_VALUE) {
				time = timeSeriesView.getLastTime(timeSeriesSets);
			}
			if (time == Long.MIN_VALUE) return;
			environment.setTimeZero(time);
			timeSeriesInfos = TimeSeriesInfos.NONE;
			timeSeriesInfosDirty.set(true);
			updateUI();
		}
		catch (DataStoreException e1) {
			log.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Toggles the location's selection, redraws icons and map, syncs the tree and runs the
	 * double-click tasks. An unknown id is logged as a configuration problem and ignored.
	 */
	public void showExplorerLocationDisplay(String explorerLocationId) {
		ExplorerLocation loc = locations.get(explorerLocationId);
		if (loc == null) {
			log.warn("Explorer location is incorrect, check your configuration: " + explorerLocationId);
			return;
		}
		loc.setSelected(!loc.isSelected());
		updateParameterIcons();
		parameterTree.repaint();
		updateSelectedPolygons();
		updateMapIcons();
		updateMapLabels();

		locationTree.setSelectionPaths(locations.getTreeNodeSelection());
		ExplorerLocation firstSelected = locations.getFirstSelected();
		if (firstSelected != null) {
			locationTree.scrollPathToVisible(new TreePath(firstSelected.getTreeNode().getPath()));
		}
		menuBar.runDoubleClickTasks();
	}
}
