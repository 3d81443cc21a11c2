/*
 * Hosts the main explorer window: it configures a map bean from the active explorer configuration
 * and lays out trees for filters, locations, parameters, qualifiers and forecasts beside the map
 * and a logging panel, using either fixed split panes or a docking window manager depending on the
 * docking flag. The shared state lives in fields: the active configurations, the buffered map
 * bean, its layers and the chosen map extent index. reintialize tears down the current window
 * content and rebuilds it, and the reintializing flag suppresses frame resizing and the first-show
 * callback meanwhile. setVisible defers zooming and revealing the map to a one-shot timer. Most
 * methods assert they run on the event dispatch thread.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.proj.MercatorView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.XmlPersistenceDelegatePlus;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LineLayer;
import nl.ixvodex.libx.openmap.MapBeanAndLegendSplitPane;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.libx.openmap.PolygonLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment
{
	private static final Logger log = LogManager.getLogger();

	private FewsExplorerEnvironment environment;
	/**
	 * True only while reintialize runs; setExtendedState and setBounds ignore calls, and
	 * setVisible skips environment.onVisible, while it is set.
	 */
	private boolean reintializing = false;

	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	/**
	 * Index of the map extent last zoomed to; -1 means none, and the timer in setVisible then
	 * falls back to the default extent.
	 */
	private int currentFilterMapExtentIndex = -1;
	private ExplorerOptions explorerOptions = new ExplorerOptions();
	private EditableGeoPoint editableGeoPoint = null;
	/**
	 * Whole-number format by default; initMap switches to three decimals when the map ends up in
	 * WGS 1984.
	 */
	private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");
	/**
	 * Starts true and is set back to true on every reintialize.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

	/**
	 * Selects between the docking layout (displays and layoutManager) and the split-pane layout
	 * (horizontalSplitPane); reintialize removes whichever of the two was added to contentPane.
	 */
	protected final boolean docking;
	private Displays displays = null;
	private LayoutManager layoutManager = null;

	private JSplitPane rightSplitPane = null;
	private JSplitPane horizontalSplitPane = null;
	private JPanel dataViewerPanel;
	private DataViewerToolBar dataViewerToolBar;
	private JPanel contentPane;
	private final JScrollPane filterScrollPane = new JScrollPane();
	private final JScrollPane locationScrollPane = new JScrollPane();
	private final JScrollPane parameterScrollPane = new JScrollPane();
	private final JScrollPane qualifierScrollPane = new JScrollPane();
	private final JScrollPane taskRunScrollPane = new JScrollPane();
	private JPanel mapPanel;
	private MapBeanAndLegendSplitPane mapAndLegend = null;
	private MapBeanToolBar mapToolBar;
	private final ExplorerLoggingPanel loggingPanel;

	/**
	 * Package-visible map bean; initMap configures it and takes the polygon, line and symbol
	 * layers from it.
	 */
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;

	private ExplorerPluginLauncher explorerPluginLauncher;
	private DateTimeSelectDialog setCurrentTimeDialog = null;

	private PolygonLayer polygonLayer;
	private LineLayer lineLayer;
	private SymbolLayer symbolLayer;
	private long displayTime;

    /**
     * Each generator starts with NAME only; updateUI replaces the attribute definitions with
     * getDefaultLabel and refreshes the tree only when setAttributeDefs reports a change.
     */
    private final LabelGenerator filterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});
    private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});
    private final LabelGenerator parameterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});

    /**
     * Configures bufferedMapBean from either the deprecated or the current explorer config,
     * applies user settings last in both cases, then caches the layers and runs every layer that
     * is also an explorer plugin.
     */
    private void initMap()
	{
		assert EventQueue.isDispatchThread();

		if (environment.isExplorerConfigDeprecated())
		{
			// Deprecated configs only contribute status bar options, and only when an options
			// element is present.
			DeprecatedMapBeanProperties.init(activeExplorerConfig, bufferedMapBean);
			ExplorerOptionsComplexType explorerOptions = activeExplorerConfig.getExplorerOptions();
			if (explorerOptions != null)
				this.explorerOptions.applyStatusBarOptions(explorerOptions);
		}
		else
		{
			GeoMapComplexType map = activeExplorerConfig.getMap();
			// The single tooltip-availability flag drives the map bean's tooltip visibility, its
			// availability and the toolbar button's visibility.
			bufferedMapBean.setToolbarButtonToolTipVisible(map.getToolbarButtonToolTipAvailable());
			bufferedMapBean.setToolbarButtonToolTipAvailable(map.getToolbarButtonToolTipAvailable());
			mapToolBar.getTooltipButton().setVisible(map.getToolbarButtonToolTipAvailable());

			ConfigFile expConfig = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			MapLayerResources mapLayers = environment.getDataStore().getConfig().getMapLayerResources();
			ConfigFileSelection defaultIconFiles = environment.getDataStore().getConfig().getIconFiles().getDefaults();
			// A saved extent index from user settings; -1 means none was stored.
			int zoomExtendIndex = UserSettings.getInt("FewsExplorer", "zoomExtendIndex", -1);
			try
			{
				MapBeanCastorUtils.initMapBeanFromCastor(bufferedMapBean, map, false, false, expConfig, mapLayers,
					defaultIconFiles, true, activeRegionConfig, zoomExtendIndex, false, false);
			}
			catch (ValidationException e)
			{
				// On a validation error the map still gets a datum and a projection (Mercator
				// centred on 0,0 with a 100 by 100 view), so the layer lookups and datum calls
				// below keep working; the error is logged with the config file.
				bufferedMapBean.setGeoDatum(GeoDatum.WGS_1984);
				bufferedMapBean.setProjection(new MercatorView(new LatLonPoint(0.0, 0.0), 1, 100, 100));
				log.error("Config.Error:" + e.getMessage() + "\n" + expConfig);
			}
			// A saved index becomes the current extent, so setVisible will not fall back to the
			// default extent.
			if (zoomExtendIndex != -1)
				currentFilterMapExtentIndex = zoomExtendIndex;
			explorerOptions.applyExplorerOptions(activeExplorerConfig);
		}
		explorerOptions.applyUserSettings();

		// Layers are looked up by class; symbolLayer is used immediately, so the configured map
		// must contain a SymbolLayer.
		polygonLayer = (PolygonLayer) bufferedMapBean.getLayer(PolygonLayer.class);
		lineLayer = (LineLayer) bufferedMapBean.getLayer(LineLayer.class);
		symbolLayer = (SymbolLayer) bufferedMapBean.getLayer(SymbolLayer.class);
		symbolLayer.setIndexToolTipGenerator(symbolLayerToolTipGenerator);
		// Uses the datum the map finally has, including the WGS 1984 fallback.
		editableGeoPoint = bufferedMapBean.getGeoDatum().createEditablePoint();
		if (bufferedMapBean.getGeoDatum() == GeoDatum.WGS_1984)
			mouseCoordinateDecimalFormat = new DecimalFormat("#0.000");

		// Plugin layers are run with the environment; one that throws is logged and hidden, and
		// the loop goes on with the remaining components.
		final int componentCount = bufferedMapBean.getComponentCount();
		for (int i = 0; i < componentCount; i++)
		{
			final Layer layer = (Layer) bufferedMapBean.getComponent(i);
			if (layer instanceof FewsExplorerPlugin)
			{
				try
				{
					((FewsExplorerPlugin)layer).run(environment, null);
				}
				catch (Exception e)
				{
					log.error("Can not init layer " + layer.getName() + " " + e.getMessage(), e);
					layer.setVisible(false);
				}
			}
		}
	}

	/**
	 * Rebuilds the window: closes the time dialog, disposes displays and the plugin launcher,
	 * removes the current center component so init can add a new one, then refreshes sizes, labels
	 * and data. A ValidationException from init is rethrown unchecked.
	 */
	void reintialize()
	{
		reintializing = true;
		// Marks time series information as needing a reload after the rebuild.
		timeSeriesInfosDirty.set(true);

		assert EventQueue.isDispatchThread();
		if (setCurrentTimeDialog != null)
		{
			setCurrentTimeDialog.dispose();
			setCurrentTimeDialog = null;
		}
		// Displays are disposed before their window manager is removed from the content pane.
		if (docking) displays.dispose();
		explorerPluginLauncher.dispose();
		if (docking)
			contentPane.remove(displays.getWindowManager());
		else
			contentPane.remove(horizontalSplitPane);
		try
		{
			init();
			loggingPanel.clearError();
			if (docking) applyLayout("windowLayout.xml");
			initPanelSizes();
			updatePanelHeaderLabels();
			updateUI();
		}
		catch (ValidationException e)
		{
			throw new RuntimeException(e);
		}
		// reintializing is still true here, so setVisible schedules the zoom timer but does not
		// call environment.onVisible again.
		setVisible(true);
		reintializing = false;
	}

	/**
	 * Hides the map bean on every call; when showing, it sizes panels and labels at once and
	 * leaves zooming, error notice and layout to a timer that fires once after 1000 ms on the
	 * event dispatch thread.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		assert EventQueue.isDispatchThread();
		super.setVisible(visible);
		bufferedMapBean.setVisible(false);
		if (!visible)
			return;
		initPanelSizes();
		updatePanelHeaderLabels();
		// Example: saved index 3 zooms to extent 3 and records it; with no saved index the first
		// selected filter's extent is tried, and if that leaves the index at -1 the default extent
		// is used.
		Timer timer = new Timer(1000, actionEvent ->
			{
				int zoomExtendIndex = UserSettings.getInt("FewsExplorer", "zoomExtendIndex", -1);
				if (zoomExtendIndex == -1)
					zoomToFilterExtent();
				else
				{
					bufferedMapBean.zoomToExtent(zoomExtendIndex);
					currentFilterMapExtentIndex = zoomExtendIndex;
				}
				if (currentFilterMapExtentIndex == -1)
					bufferedMapBean.zoomToDefaultExtent();
				bufferedMapBean.setVisible(true);
				// Don't highlight stale errors, but do notify the user of remaining errors
				if (loggingPanel.containsError())
					loggingPanel.addText("          *****  ERROR, PLEASE READ BELOW !!! *****");
				loggingPanel.clearError();
				// Layout and panel sizes are applied again after the map is revealed.
				if (docking) applyLayout("windowLayout.xml");
				initPanelSizes();
			});
		// Without this the timer would repeat every second.
		timer.setRepeats(false);
		timer.start();
		Thread.yield();
		// Only the first show notifies the environment; shows triggered by reintialize do not.
		if (!reintializing)
			environment.onVisible();
    }

	/**
	 * Zooms to the map extent of the first selected filter. It returns without change when there
	 * is no selected filter, the filter has no extent id, the id is unknown to the map (-1) or the
	 * map is already at that extent.
	 */
	private void zoomToFilterExtent()
	{
		assert EventQueue.isDispatchThread();
		final Filter filter = filters.getFirstSelected();
		if (filter == null) return;

		final String mapExtentId = filter.getMapExtentId();
		if (mapExtentId == null) return;

		final int extentIndex = bufferedMapBean.getExtentIndex(mapExtentId);
		if (extentIndex == -1) return;
		if (bufferedMapBean.getCurrentZoomExtendIndex() == extentIndex) return;

		bufferedMapBean.zoomToExtent(extentIndex);
		currentFilterMapExtentIndex = extentIndex;
	}

	/**
	 * Demo builds get a fixed title; otherwise the suffix is "Water Coach" when water coach time
	 * is set, "Central DB" for an SA client whose local data source is not embedded, and the
	 * client type name in all other cases.
	 */
	void updateTitle()
	{
		assert EventQueue.isDispatchThread();
		if(FewsInstance.isDemoVersion()){
			setTitle("This version of Delft-FEWS is allowed for research and demonstration purposes only");
			return;
		}
		final String clientType;
		if (VirtualTime.isWaterCoachTimeSet())
			clientType = "Water Coach";
		else if (environment.getClientType() == ClientType.SA
			&& !environment.getDataSource().getLocal().isEmbedded())
			clientType = "Central DB";
		else
			clientType = environment.getClientType().toString();
		setTitle(App.getProduct() + "  (" + clientType + ")");
	}

	/**
	 * Refreshes the whole window from current state: tree labels first, then filters, icons, task
	 * runs, title, map selections, status bar, headers and time toolbar, and finally pushes
	 * displayTime to the map.
	 */
	@Override
	public void updateUI()
	{
		assert EventQueue.isDispatchThread();
		if (filterLabelGenerator.setAttributeDefs(getDefaultLabel()))
			JTreeUtils.valueForPathsChanged(filterTree, Predicate.ALL);
		if (locationLabelGenerator.setAttributeDefs(getDefaultLabel()))
			JTreeUtils.valueForPathsChanged(locationTree, Predicate.ALL);
		if (parameterLabelGenerator.setAttributeDefs(getDefaultLabel()))
			JTreeUtils.valueForPathsChanged(parameterTree, Predicate.ALL);

		updateFilterTree();
		applyActiveFilter();
		updateLocationIcons(true);
		updateParameterIcons(true);
		updateQualifierIcons(true);
		updateTaskRunIcons();
		loadTaskRunList();
		updateTitle();
		updateSelectedPolygonsAndLines();
		updateMapIcons();
		updateStatusBar();
		updatePanelHeaderLabels();
		updateTimesTimeNavigatorToolbar();
		bufferedMapBean.setTime(displayTime);
	}

	private void updateFilterTree()
	{
		// The filter tree refresh only drops selections of filters that are not visible.
		filters.deselectInvisible();
	}

	/*
	 * Component initialization
	 */
	private void initFrames()
	{
		// Builds the split-pane layout: data viewer on the left, and on the right the map panel
		// above the logging panel. mapPanel, dataViewerPanel, contentPane and loggingPanel must
		// exist first; mapAndLegend is only read when the legend button is pressed.
		mapToolBar = new MapBeanToolBar(bufferedMapBean, e -> mapAndLegend.toggleLegend());
		mapToolBar.setIconResource(getClass(), "icons");

		horizontalSplitPane = new JSplitPane();
		contentPane.add(horizontalSplitPane, BorderLayout.CENTER);

		JPanel jPanel2 = new JPanel();
		jPanel2.setLayout(new BorderLayout());

		JPanel jPanel3 = new JPanel();
		jPanel3.setLayout(new BorderLayout());

		jPanel2.setPreferredSize(new Dimension(140000, 15000));

		rightSplitPane = new JSplitPane();
		rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

		// Left pane starts 200 px wide and gets 20% of extra width; the right split starts at 95%
		// height and gives all extra height to the map.
		horizontalSplitPane.setDividerLocation(200);
		horizontalSplitPane.setResizeWeight(0.2d);
		rightSplitPane.setDividerLocation(0.95d);
		rightSplitPane.setResizeWeight(1.0d);

		horizontalSplitPane.setBorder(null);
		rightSplitPane.setBorder(null);

		jPanel2.add(rightSplitPane, BorderLayout.CENTER);
		rightSplitPane.add(mapPanel, JSplitPane.TOP);

		rightSplitPane.add(loggingPanel, JSplitPane.BOTTOM);
		rightSplitPane.setOneTouchExpandable(true);
		rightSplitPane.setDividerSize(10);

		horizontalSplitPane.add(jPanel2, JSplitPane.RIGHT);
		horizontalSplitPane.add(jPanel3, JSplitPane.LEFT);

		jPanel3.add(dataViewerPanel, BorderLayout.CENTER);

	}

	/**
	 * Builds a column of tree panels separated by dividers, adding the qualifier and forecast
	 * leaves only when enabled. Each component is added under the same name as its leaf, which is
	 * how the layout places it. Example: with both optional panes off the nodes are filters,
	 * divider, locations, divider, parameters.
	 */
	private void initDataViewerPanel()
	{
		JXMultiSplitPane multiSplitPane = new JXMultiSplitPane();

			MultiSplitLayout.ColSplit layoutRoot = new MultiSplitLayout.ColSplit();
			MultiSplitLayout.Leaf filtersLeaf = new MultiSplitLayout.Leaf("filters");
			MultiSplitLayout.Leaf locationsLeaf = new MultiSplitLayout.Leaf("locations");
			MultiSplitLayout.Leaf parametersLeaf = new MultiSplitLayout.Leaf("parameters");
			MultiSplitLayout.Leaf qualifiersLeaf = new MultiSplitLayout.Leaf("qualifiers");
			MultiSplitLayout.Leaf forecastsLeaf = new MultiSplitLayout.Leaf("forecasts");
			List<MultiSplitLayout.Node> nodes = new ArrayList<>();
			nodes.add(filtersLeaf);
			nodes.add(new MultiSplitLayout.Divider());
			nodes.add(locationsLeaf);
			nodes.add(new MultiSplitLayout.Divider());
			nodes.add(parametersLeaf);
			boolean showQualifierTree = showQualifierTree();
			if (showQualifierTree)
			{
				nodes.add(new MultiSplitLayout.Divider());
				nodes.add(qualifiersLeaf);
			}
			boolean forecastPaneShown = isForecastPaneAvailable();
			if(forecastPaneShown)
			{
				nodes.add(new MultiSplitLayout.Divider());
				nodes.add(forecastsLeaf);
			}
			layoutRoot.setChildren(nodes);

		// Sizes follow the leaf weights set by initDataToolWindowHeights below.
		multiSplitPane.getMultiSplitLayout().setLayoutByWeight(true);
		multiSplitPane.setModel(layoutRoot);
		multiSplitPane.add(filterScrollPane, "filters");
		multiSplitPane.add(locationScrollPane, "locations");
		multiSplitPane.add(parameterScrollPane, "parameters");
		if (showQualifierTree)
			multiSplitPane.add(qualifierScrollPane, "qualifiers");
		if(forecastPaneShown)
			multiSplitPane.add(taskRunScrollPane, "forecasts");

		// The toolbar hands back untyped parameters, cast here to a String and to a
		// SavedSelection.
		dataViewerToolBar = new DataViewerToolBar(
			param -> getCurrentLocationParameterSelection((String) param),
			param -> applySavedSelection((DataViewerToolBar.SavedSelection) param)
		);
		dataViewerToolBar.setVisible(UserSettings.getBoolean("FewsExplorer", "showDataViewerToolBar", true));
		dataViewerPanel = new JPanel(new BorderLayout());
		dataViewerPanel.add(dataViewerToolBar, BorderLayout.NORTH);
		dataViewerPanel.add(multiSplitPane, BorderLayout.CENTER);
		initDataToolWindowHeights(filtersLeaf, locationsLeaf, parametersLeaf, qualifiersLeaf, forecastsLeaf, showQualifierTree, forecastPaneShown);
	}

	/**
	 * An explicit qualifier list size decides (shown only when above 0); without one the tree is
	 * shown only if the region's filters contain a constraint-based filter with qualifiers, which
	 * requires activeRegionConfig.
	 */
	private boolean showQualifierTree()
	{
		PanelSizesComplexType panelSizes = activeExplorerConfig == null ? null : activeExplorerConfig.getPanelSizes();
		if(panelSizes != null && panelSizes.hasQualifierListSize())
		{
			return panelSizes.getQualifierListSize() > 0;
		}
		else
		{
			return activeRegionConfig.getFilters().containsAnyConstraintBasedFilterWithQualifiers();
		}
	}

	/**
	 * The forecast pane is shown unless the explorer config sets a forecast list size of exactly
	 * 0.
	 */
	boolean isForecastPaneAvailable()
	{
		PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
		return panelSizes == null ||
			!panelSizes.hasForecastListSize() ||
			panelSizes.getForecastListSize() != 0;
	}

	/**
	 * Converts panel heights into leaf weights. Example with config defaults and both optional
	 * panes shown: total = 10+25+20+20+5+1 = 81, so filters get 10/81 ≈ 0.123. The extra 1 keeps
	 * the total above zero even when all sizes are 0.
	 */
	private void initDataToolWindowHeights(
		final MultiSplitLayout.Leaf filtersLeaf, MultiSplitLayout.Leaf locationsLeaf, MultiSplitLayout.Leaf parametersLeaf, MultiSplitLayout.Leaf qualifiersLeaf, MultiSplitLayout.Leaf forecastsLeaf,
		final boolean showQualifierTree, final boolean forecastPaneShown)
	{
		PanelSizesComplexType panelSizes = activeExplorerConfig == null ? null : activeExplorerConfig.getPanelSizes();
		final int filterHeight;
		final int locationHeight;
		final int parameterHeight;
		final int qualifierHeight;
		final int forecastHeight;
		// A stored filter percentage of 0 (also the value when unset) means user percentages are
		// ignored and config sizes or their defaults are used.
		if (UserSettings.getInt("Explorer", "filterPanelPercentage", 0) == 0)
		{
			filterHeight = panelSizes != null && panelSizes.hasFilterListSize() ? panelSizes.getFilterListSize() : 10;
			locationHeight = panelSizes != null && panelSizes.hasLocationListSize() ? panelSizes.getLocationListSize() : 25;
			parameterHeight = panelSizes != null && panelSizes.hasParameterListSize() ? panelSizes.getParameterListSize() : 20;
			qualifierHeight = panelSizes != null && panelSizes.hasQualifierListSize() ? panelSizes.getQualifierListSize() : 20;
			forecastHeight = panelSizes != null && panelSizes.hasForecastListSize() ? panelSizes.getForecastListSize() : 5;
		}
		else
		{
			// User percentages default to 20 each and are raised to at least 5.
			filterHeight = Math.max(5, UserSettings.getInt("Explorer", "filterPanelPercentage", 20));
			locationHeight = Math.max(5, UserSettings.getInt("Explorer", "locationPanelPercentage", 20));
			parameterHeight = Math.max(5, UserSettings.getInt("Explorer", "parameterPanelPercentage", 20));
			qualifierHeight = Math.max(5, UserSettings.getInt("Explorer", "qualifierPanelPercentage", 20));
			forecastHeight = Math.max(5, UserSettings.getInt("Explorer", "forecastPanelPercentage", 20));
		}
		final int totalHeight = filterHeight + locationHeight + parameterHeight + (showQualifierTree ? qualifierHeight : 0) + (forecastPaneShown ? forecastHeight : 0) + 1;
		filtersLeaf.setWeight(filterHeight / (double) totalHeight);
		locationsLeaf.setWeight(locationHeight / (double) totalHeight);
		parametersLeaf.setWeight(parameterHeight / (double) totalHeight);
		if (showQualifierTree)
			qualifiersLeaf.setWeight(qualifierHeight / (double) totalHeight);
		if(forecastPaneShown)
			forecastsLeaf.setWeight(forecastHeight / (double) totalHeight);
	}

	/**
	 * Sets up the docking layout: the toolbar is bound to the environment's map bean, the window
	 * manager fills the content center, a persistence delegate handles its layout, and the
	 * displays are registered with FewsInstance.
	 */
	private void initDocking()
	{
		mapToolBar = new MapBeanToolBar(environment.getMapBean(), e -> mapAndLegend.toggleLegend());
		mapToolBar.setIconResource(getClass(), "icons");

		mapPanel.add(mapToolBar, BorderLayout.PAGE_START);

		displays = new MyDoggyDisplays();
		contentPane.add(displays.getWindowManager(), BorderLayout.CENTER);
		layoutManager = new XmlPersistenceDelegatePlus((MyDoggyToolWindowManager) displays.getWindowManager(), this);
		FewsInstance.setDockingDisplays(displays);
	}

	/**
	 * State changes are ignored while reintializing, so the rebuild does not change how the frame
	 * is maximised.
	 */
	@Override
	public void setExtendedState(int state)
	{
		if (reintializing) return;
		super.setExtendedState(state);
	}

	/**
	 * Bounds changes are ignored while reintializing, so the frame keeps its position and size
	 * during the rebuild.
	 */
	@Override
	public void setBounds(Rectangle r)
	{
		if (reintializing) return;
		super.setBounds(r);
	}

}
