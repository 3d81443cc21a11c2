/*
 * The main explorer window: it builds the map, the menu bar, the toolbars and the debug menu from
 * the active explorer and region configuration, and it keeps them in step with time and map
 * changes. State such as environment, activeExplorerConfig, activeRegionConfig and bufferedMapBean
 * is shared by the init and update methods. The dirty flags are raised by updateUI and by
 * projectionListener so that the location tree and the in-extent set are rebuilt later.
 * reintialize removes the centre panel, disposes the per-configuration objects and runs init, then
 * sizes the panels, refreshes the UI and shows the frame again. setVisible hides the map and uses
 * a one-second timer to pick the zoom extent before the map is shown.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.MercatorView;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DecimalFormat;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolTip;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerOptionsComplexType;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.UserDashboardsComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.gui.BroTemporaryImportHandler;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.IndexToolTipGenerator;
import nl.ixvodex.geomap.LineLayer;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.WrappingLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("MethodOnlyUsedFromInnerClass")
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Holds the objects built in initMenuAndToolBarAndDebugMenu (plugin launcher, menu bar, debug
	 * menu, toolbar); reintialize calls disposeReinit before init, so these are rebuilt for each
	 * configuration.
	 */
	private Disposables reinitDisposables = new Disposables();

	private boolean userDashboardAllowed;

	private FewsExplorerEnvironment environment;
	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;
	/**
	 * Is true while reintialize runs, so that setVisible skips environment.onVisible when the
	 * frame is shown again after a reload.
	 */
	private boolean reintializing = false;

	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;

	private ExplorerTaskDescriptors taskDescriptors = null;

	private ExplorerFilters filters = ExplorerFilters.NONE;

	/**
	 * A value of -1 means no map extent has been chosen yet. It is set from the saved user
	 * setting, by zoomToFilterExtent and by the show timer; if it is still -1 when the timer
	 * fires, the default extent is used.
	 */
	private int currentFilterMapExtentIndex = -1;

	private ExplorerOptions explorerOptions = new ExplorerOptions();

	private EditableGeoPoint editableGeoPoint = null;

	/**
	 * Shows whole numbers by default; initMap switches it to three decimals when the map datum is
	 * WGS_1984, because degree values need fractions.
	 */
	private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");

	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;

	/**
	 * Both flags start true so that the first update builds the tree and the in-extent locations;
	 * updateUI and projectionListener set them true again.
	 */
	private boolean reloadLocationTree = true;
	private boolean locationsInMapExtentDirty = true;
	/**
	 * Long.MIN_VALUE means the location history time is not overruled; otherwise it holds the
	 * system time that was in effect before the user picked another time zero.
	 */
	private long locationHistoryOverruledT0 = Long.MIN_VALUE;

	protected final boolean docking;
	private Displays displays = null;
	private JSplitPane horizontalSplitPane = null;
	private JPanel contentPane;
	private MapBeanToolBar mapToolBar;
	private BroTemporaryImportHandler broTemporaryImportHandler = null;
	private final ExplorerLoggingPanel loggingPanel;
	/**
	 * Registered with the frame's own disposables, not reinitDisposables, so the same map bean
	 * survives reintialize and only its layers and settings are set up again.
	 */
	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());

	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;

	private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
	private ExplorerDebugMenu debugMenu = null;
	private ExplorerPluginLauncher explorerPluginLauncher;

	private JPanel toolBars = null;
	private FewsToolBar toolBar = null;
	private FewsMenuBar menuBar;

	private PolygonLayer polygonLayer;
	private LineLayer lineLayer;
	private SymbolLayer<ExplorerLocation> symbolLayer;

	private TimeNavigatorToolbar timeNavigatorToolbar = null;

	private long displayTime;

	/**
	 * Each tree starts out labelled by name only; updateUI passes getDefaultLabel() to each
	 * generator and invalidates that tree's node sizes only when setAttributeDefs reports a
	 * change.
	 */
	private final LabelGenerator filterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	private final LabelGenerator parameterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	private final IndexToolTipGenerator symbolLayerToolTipGenerator = new IndexToolTipGenerator() {
		public boolean initToolTip(int index, JToolTip toolTip) {
			LabelGenerator labelGenerator;
			// The label source depends on the configured label selection. With
			// FILTER_OR_LOCATION_NAME and, for example, three selected symbols, the filter label
			// is used; with one selected symbol the location label is used.
			switch (activeExplorerConfig.getLocationSettings().getLabelSelection()) {
				case FILTER_OR_LOCATION_NAME:
					labelGenerator = symbolLayer.getSelectedCount() > 1 ? filterLabelGenerator : locationLabelGenerator;
					break;
				case FILTER_NAME:
					labelGenerator = filterLabelGenerator;
					break;
				default:
					labelGenerator = locationLabelGenerator;
			}

			StringBuilder stringBuilder = labelGenerator.getLabel(symbolLayer.getObject(index));
			// Returning false tells the caller that no tooltip text was set for this symbol.
			if(stringBuilder == null) return false;
			toolTip.setTipText(stringBuilder.toString());
			return true;
		}
	};

	/**
	 * Scans every map layer and keeps the last visible one whose name contains "BRO". The import
	 * handler is created only when such a layer and a filter with id "BRO_GMW" both exist;
	 * otherwise the field keeps its previous value.
	 */
	private void initBroTemporaryImportHandler() {
		Layer broLayer = null;
		for (Layer layer : bufferedMapBean.getLayers()) {
			if (layer.getName().contains("BRO") && layer.isVisible()) {
				broLayer = layer;
			}

		}
		Filter filter = activeRegionConfig.getFilters().get("BRO_GMW");
		if (broLayer != null && filter != null) {
			broTemporaryImportHandler = new BroTemporaryImportHandler(bufferedMapBean, filter, environment);
		}

	}

	// ------------------------------------------------------------------------
	// Explorer options (Timebar options)
	// Dynamic update

	private void selectTimeZeroActionListener(ActionEvent event) {
		long selectedTime = timeNavigatorToolbar.getSelectedTime();
		// Long.MIN_VALUE from the toolbar means no time is selected, so the system time is left
		// untouched.
		if (selectedTime == Long.MIN_VALUE) return;
		// The current system time is saved before it is replaced, so the old time zero stays
		// known.
		locationHistoryOverruledT0 = environment.getSystemTime();
		environment.setSystemTime(selectedTime);
	}

	// ------------------------------------------------------------------------
	// Filter panel

	private void historicalTimeNavigatorTickFilterToolWindowActionPerformed(ActionEvent event) {
		// Each tick first refreshes the navigator times and then the icons, the map extent and the
		// tree that depend on them.
		updateTimesTimeNavigatorToolbar();
		updateLocationIcons();
		updateMapIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
	}

	// ------------------------------------------------------------------------
	// Initialization

	private void initTaskDescriptors() {
		Config config = environment.getDataStore().getConfig();
		ConfigFileSelection defaults = config.getIconFiles().getDefaults();
		// Falls back to ConfigFile.NONE when no explorer system config file is registered, so the
		// task descriptors never receive null.
		ConfigFile file = ObjectUtils.defaultIfNull(config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER), ConfigFile.NONE);
		this.taskDescriptors = new ExplorerTaskDescriptors(
				activeExplorerConfig.getExplorerTasks(),
				defaults,
				config.getDefaultConfigFiles().getActiveDisplayConfigFiles(),
				file,
				environment.getDataSource().isEmbedded());
	}

	private void initTaskRunCompletedPopupWindow() {
		// The previous popup is disposed before it is replaced; when notifications are disabled
		// the field becomes null.
		if (taskRunCompletedPopupWindow != null) {
			taskRunCompletedPopupWindow.dispose();
		}
		taskRunCompletedPopupWindow = environment.isNotificationEnabled() ? new TaskRunCompletedPopupWindow(environment) : null;
	}

	private void initMenuAndToolBarAndDebugMenu() {
		assert ThreadUtils.isEventDispatchThread();
		final ExplorerTaskDescriptor[] explorerTaskDescriptors = taskDescriptors.getExplorerTaskDescriptors();

		// Explorer plugin launcher
		explorerPluginLauncher = reinitDisposables.add(new ExplorerPluginLauncher(environment, this, explorerTaskDescriptors));
		explorerPluginLauncher.setDisplays(displays);
		environment.setDisplays(displays);
		FewsInstance.setLauncher(explorerPluginLauncher);

		mapToolBar.setLocationSelection(true);
		mapToolBar.setFloatable(false);
		mapToolBar.setPolygonSelectionEnabled(true);

		final UserDashboardsComplexType userDashboards = activeExplorerConfig.getUserDashboards();
		// Because && binds tighter than ||, dashboards are allowed when none are configured, or
		// when they are enabled and the user holds the configured permission.
		userDashboardAllowed = userDashboards == null || userDashboards.getEnabled() && Permissions.getInstance().hasPermission(userDashboards.getPermission());

		menuBar = reinitDisposables.add(new FewsMenuBar(
				environment,
				this,
				activeExplorerConfig.getFileMenu(),
				taskDescriptors,
				activeExplorerConfig.getPredefinedDashboards(),
				explorerPluginLauncher));
		setJMenuBar(menuBar);
		// F10 is unregistered from the root pane and its children after the menu bar is installed.
		KeyboardUtils.unregisterKeyStrokeIncludingChildren(getRootPane(), KeyStrokes.F10);
		menuBar.addRollingBarrelActionListener(this::rollingBarrelMenuItemActionListener);

		debugMenu = reinitDisposables.add(new ExplorerDebugMenu(
				taskDescriptors,
				this,
				environment,
				this,
				activeExplorerConfig.getDebugMenuPermission()));

		// In docking mode the main toolbar gets no map toolbar (null), and layout load, save and
		// reset items plus a separator are put at positions 0 to 3 of the first menu. Otherwise
		// the toolbar embeds mapToolBar and goes straight into the north slot.
		if (docking) {
			toolBar = reinitDisposables.add(new FewsToolBar(environment, explorerTaskDescriptors, explorerPluginLauncher, null));

			// Docking menu
			final JMenu viewMenu = menuBar.getMenu(0);

			final JMenuItem loadItem = new JMenuItem();
			loadItem.setName("FewsExplorer.loadLayout");
			loadItem.setText(Messages.get("FewsExplorer.LoadLayout"));
			loadItem.setToolTipText(Messages.get("FewsExplorer.LoadLayoutToolTip"));
			loadItem.addActionListener(new ActionListenerDecorator(e -> loadActiveLayout()));

			final JMenuItem saveItem = new JMenuItem();
			saveItem.setName("FewsExplorer.saveLayout");
			saveItem.setText(Messages.get("FewsExplorer.SaveLayout"));
			saveItem.setToolTipText(Messages.get("FewsExplorer.SaveLayoutToolTip"));
			saveItem.addActionListener(new ActionListenerDecorator(this::saveLayoutActionListener));

			final JMenuItem defaultLayoutItem = new JMenuItem();
			defaultLayoutItem.setName("FewsExplorer.defaultLayout");
			defaultLayoutItem.setText(Messages.get("FewsExplorer.DefaultLayout"));
			defaultLayoutItem.setToolTipText(Messages.get("FewsExplorer.DefaultLayoutToolTip"));
			defaultLayoutItem.addActionListener(new ActionListenerDecorator(this::resetLayoutActionListener));

			viewMenu.add(loadItem, 0);
			viewMenu.add(saveItem, 1);
			viewMenu.add(defaultLayoutItem, 2);
			viewMenu.add(new JPopupMenu.Separator(), 3);

			// On a reload the earlier toolbar panel is removed first, so only one panel occupies
			// the north slot.
			if (toolBars != null) contentPane.remove(toolBars);
			toolBars = new JPanel(new WrappingLayout(FlowLayout.LEFT, 1, 1));
			toolBars.add(toolBar);

			// The launcher receives the shared toolbar panel only when the combine-toolbars option
			// is set.
			explorerPluginLauncher.setToolBars(explorerOptions.isCombineToolbars() ? toolBars : null);
			contentPane.add(toolBars, BorderLayout.NORTH);
		} else {
			toolBar = reinitDisposables.add(new FewsToolBar(environment, explorerTaskDescriptors, explorerPluginLauncher, mapToolBar));
			contentPane.add(toolBar, BorderLayout.NORTH);
		}
		toolBar.setAlignmentX(LEFT_ALIGNMENT);
	}

	private void saveLayoutActionListener(ActionEvent event) {
		// Panel sizes and dashboard settings are written to user settings before the window layout
		// itself is stored.
		savePanelSizePercentagesToUserSettings();
		updateSaveLayoutInDashboardUserSettings();
		storeLayout();
	}

	private void updateSaveLayoutInDashboardUserSettings() {
		FewsInstance.getLauncher().updateSaveLayoutInDashboardUserSettings();
	}

	private void resetLayoutActionListener(ActionEvent event) {
		// Removes the saved panel percentages, the windowLayout.xml file in the region directory
		// and the stored layout setting, then applies the layout from
		// createActiveLayoutInputStream. A failure is logged and not rethrown.
		removePanelPercentagesFromUserSettings();
		ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(new File(FewsInstance.getRegionDir(), "windowLayout.xml")));
		UserSettings.deleteValue("WindowLayout", "XmlGzBinHex");
		try (FastBufferedInputStream input = createActiveLayoutInputStream()) {
			applyLayout(input);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	private void loadActiveLayout() {
		// Old dashboards are closed and the configured ones opened before the layout is applied.
		// The tab saved under "activeTab" is then reselected; "-" is the fallback when none was
		// saved.
		closeOldRunningDashboards();
		openDashboards();
		try (FastBufferedInputStream input = createActiveLayoutInputStream()) {
			applyLayout(input);
		} catch (Exception ex) {
			log.error(ex);
		}
		final String activeTab = UserSettings.getString("FewsExplorer", "activeTab", "-");
		explorerPluginLauncher.selectTabByTitle(activeTab);
	}

	private void initMap() {
		assert ThreadUtils.isEventDispatchThread();
		// With a deprecated explorer config only the status bar options are copied, and the map
		// setup from configuration is skipped; the layer lookups below still run.
		if (environment.isExplorerConfigDeprecated()) {
			final ExplorerOptionsComplexType explorerOptions = activeExplorerConfig.getExplorerOptions();
			if (explorerOptions != null) this.explorerOptions.applyStatusBarOptions(explorerOptions);
		} else {
			final GeoMapComplexType map = activeExplorerConfig.getMap();
			bufferedMapBean.setEveryToolTipOptional(map.getToolbarButtonToolTipAvailable());
			mapToolBar.getTooltipButton().setVisible(map.getToolbarButtonToolTipAvailable());

			final ConfigFile explorerSettingsFile = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			final MapLayerResources mapLayerResources = environment.getDataStore().getConfig().getMapLayerResources();
			final ConfigFileSelection iconFileSelection = environment.getDataStore().getConfig().getIconFiles().getDefaults();

			// Read from the key "zoomExtendIndex"; -1 means no extent was saved.
			final int zoomExtentIndex = UserSettings.getInt("FewsExplorer", "zoomExtendIndex", -1);
			try {
				MapBeanCastorUtils.initMapBeanFromCastor(
						bufferedMapBean,
						map,
						false,
						false,
						explorerSettingsFile,
						mapLayerResources,
						iconFileSelection,
						true,
						activeRegionConfig,
						zoomExtentIndex,
						false,
						false);
			} catch (Exception e) {
				// If the map cannot be built from configuration, a WGS 1984 Mercator view centred
				// at 0,0 with scale 1 and a 100 by 100 size is used, so the layers below can still
				// be looked up.
				bufferedMapBean.setGeoDatum(GeoDatum.WGS_1984);
				bufferedMapBean.setProjection(new MercatorView(new LatLonPoint(0.0, 0.0), 1.0, 100, 100));
				log.error(e);
			}
			// Only a saved extent overrides the -1 default here.
			if (zoomExtentIndex != -1) {
				currentFilterMapExtentIndex = zoomExtentIndex;
			}
		}

		polygonLayer = bufferedMapBean.getLayer(PolygonLayer.class);
		lineLayer = bufferedMapBean.getLayer(LineLayer.class);
		symbolLayer = bufferedMapBean.getLayer(SymbolLayer.class);
		symbolLayer.setIndexToolTipGenerator(symbolLayerToolTipGenerator);
		editableGeoPoint = bufferedMapBean.getGeoDatum().createEditablePoint();
		if (bufferedMapBean.getGeoDatum() == GeoDatum.WGS_1984) {
			mouseCoordinateDecimalFormat = new DecimalFormat("#0.000");
		}

		// Initialize plugin layers
		for (int i = 0, count = bufferedMapBean.getComponentCount(); i < count; i++) {
			final Layer layer = (Layer) bufferedMapBean.getComponent(i);
			if (layer instanceof FewsExplorerPlugin) {
				try {
					final FewsExplorerPlugin explorerPlugin = (FewsExplorerPlugin) layer;
					explorerPlugin.run(environment, null);
				} catch (Exception e) {
					log.error("Can not init layer %s %s", layer.getName(), e);
					layer.setVisible(false);
				}
			}
		}

		bufferedMapBean.addProjectionListener(this::projectionListener);

		if (environment.isDisplayUnitsUsed()) {
			MapBeanCastorUtils.initMapUnits(bufferedMapBean, activeRegionConfig.getParameters().getDisplayUnitConversions());
		}
	}

	private void projectionListener(ProjectionEvent evt) {
		// Map moves mark the location tree dirty only while the hide-unselected-outside-map option
		// is selected, since otherwise the tree does not depend on the extent.
		if (!locationTreeHideUnselectedOutsideMapMenuItem.isSelected()) return;
		reloadLocationTree = true;
		locationsInMapExtentDirty = true;
	}

	void reintialize() {
		reintializing = true;
		// All time series are marked dirty before the rebuild so that data is fetched again for
		// the new configuration.
		dirtyTimeSeriesCollector.markAllDirty();
		assert ThreadUtils.isEventDispatchThread();
		// The centre component differs by mode: the window manager panel when docking, the split
		// pane otherwise.
		if (docking)
			contentPane.remove((JPanel) displays.getWindowManager());
		else
			contentPane.remove(horizontalSplitPane);
		disposeReinit();
		try {
			init();
			LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			if (appender != null) appender.clearErrorLogged();
			if (docking) {
				loadActiveLayout();
			}
			initPanelSizes();
			updatePanelHeaderLabels();
			updateUI();
		} catch (Exception e) {
			// Any failure during the rebuild is wrapped in a RuntimeException; the setVisible call
			// and the flag reset that follow run only on success.
			throw new RuntimeException(e);
		}
		setVisible(true);
		reintializing = false;
	}

	@Override public void setVisible(boolean b) {
		assert ThreadUtils.isEventDispatchThread();
		super.setVisible(b);
		// The map is hidden on every call and made visible only by the timer, after the zoom
		// extent is chosen.
		bufferedMapBean.setVisible(false);
		if (b) {
			initPanelSizes();
			updatePanelHeaderLabels();
			final Timer timer = new Timer(1000, event -> {
                // Prefers the saved extent index; without one it tries the first selected filter's
                // extent. Example: no saved index and a filter without a map extent id leaves the
                // index at -1, so the default extent is used.
                final int zoomExtentIndex = UserSettings.getInt("FewsExplorer", "zoomExtendIndex", -1);
                if (zoomExtentIndex == -1) {
                    zoomToFilterExtent();
                } else {
                    bufferedMapBean.zoomToExtent(zoomExtentIndex);
                    currentFilterMapExtentIndex = zoomExtentIndex;
                }
                if (currentFilterMapExtentIndex == -1) {
                    bufferedMapBean.zoomToDefaultExtent();
                }
                bufferedMapBean.setVisible(true);

                LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
                // When an error was logged during startup, a banner line is added to the logging
                // panel and the flag is cleared so it appears only once.
                if (appender != null && appender.isErrorLogged()) {
                    loggingPanel.addText("          *****  ERROR, PLEASE READ BELOW !!! *****");
                    appender.clearErrorLogged();
                }
                initPanelSizes();
            });
			timer.setRepeats(false);
			timer.start();
			Thread.yield();

			// onVisible runs on a normal show but not while reintialize is redisplaying the frame.
			if (!reintializing) environment.onVisible();
		}
	}

	/**
	 * Returns without change when no filter is selected, the filter has no map extent id, the id
	 * is unknown to the map (-1), or the map already shows that extent; only an actual zoom
	 * updates currentFilterMapExtentIndex.
	 */
	private void zoomToFilterExtent() {
		assert ThreadUtils.isEventDispatchThread();
		final Filter filter = filters.getFirstSelected();
		if (filter == null) return;
		final String mapExtentId = filter.getMapExtentId();
		if (mapExtentId == null) return;
		final int index = bufferedMapBean.getExtentIndex(mapExtentId);
		if (index == -1) return;
		if (bufferedMapBean.getCurrentZoomExtendIndex() == index) return;

		bufferedMapBean.zoomToExtent(index);
		currentFilterMapExtentIndex = index;
	}

	// ------------------------------------------------------------------------
	// Update UI

	void updateTitle() {
		assert ThreadUtils.isEventDispatchThread();
		if (FewsInstance.isDemoVersion()) {
			setTitle("This version of Delft-FEWS is allowed for research and demonstration purposes only");
		} else {
			String subtitle;
			if (VirtualTime.isWaterCoachTimeSet()) {
				subtitle = "Water Coach";
			} else
				if (environment.getClientType().isStandAlone() && !environment.getDataSource().getLocal().isEmbedded()) {
				subtitle = "Central DB";
			} else {
				subtitle = environment.getClientType().toString();
			}
			setTitle(App.getProduct() + "  (" + subtitle + ")");
		}
	}

	@Override
	public void updateUI() {
		assert ThreadUtils.isEventDispatchThread();
		// The label generators are updated first so that the trees are re-measured before they are
		// refilled.
		if (filterLabelGenerator.setAttributeDefs(getDefaultLabel())) JTreeUtils.invalidateNodeSizes(filterTree);
		if (locationLabelGenerator.setAttributeDefs(getDefaultLabel())) JTreeUtils.invalidateNodeSizes(locationTree);
		if (parameterLabelGenerator.setAttributeDefs(getDefaultLabel())) JTreeUtils.invalidateNodeSizes(parameterTree);
		updateFilterTree();
		applyActiveFilter();
		// The dirty flags are raised before the location updates run, so the extent set and the
		// location tree are recomputed on every full UI refresh.
		locationsInMapExtentDirty = true;
		reloadLocationTree = true;
		updateLocationIcons();
		updateMapIcons();
		updateLocationsInMapExtent();
		updateLocationTree();
		updateParameterIcons(true);
		updateQualifierIcons(true);
		updateTaskRunIcons();
		loadTaskRunList();
		updateTitle();
		updateSelectedPolygonsAndLines();
		updateStatusBar();
		updatePanelHeaderLabels();
		updateTimesTimeNavigatorToolbar();
		// The map time is set last, after the time navigator has been refreshed.
		bufferedMapBean.setTime(displayTime);
	}

	private void updateFilterTree() {
		// Deselecting invisible filters is the only tree update done here.
		filters.deselectInvisible();
	}
}
