/*
 * Shows a map of the explorer's selected locations, each drawn with an icon that reflects its
 * time-series status. setFewsExplorerGuiEnvironment must be called before run. run copies the
 * filters, locations, task runs, parameters and map from that environment, adds the overlay layers
 * and starts a repeating Swing timer. On each tick, if the environment's time-series infos object
 * has changed, the location icons are recomputed from aggregated infos and the symbol layer is
 * rebuilt. Moving the mouse looks up the symbol under the pointer for a tooltip, and dispose stops
 * the timer.
 */
package nl.ixvodex.fews.gui.plugin.map;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.ExplorerFilters;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskRuns;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerGuiEnvironmentConsumer;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.LabelGenerator;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LineLayer;
import nl.ixvodex.geomap.MapExtentLayer;
import nl.ixvodex.geomap.NorthArrowLayer;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.ScaleBarLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MouseMovedAdapter;

/**
 * Map overview display.
 */
@SuppressWarnings({"InstanceofInterfaces"})
public class MapDisplay extends JPanel implements FewsExplorerPlugin, FewsExplorerGuiEnvironmentConsumer, TitleProvider {

	// interface widget
	private final JScrollPane mapScrollPane = new JScrollPane();
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	// Created in run; holds one symbol per location, keyed by the location id, and the tooltip
	// lookup resolves these keys back to locations.
	private SymbolLayer<String> symbolLayer = null;

	// data
	private ExplorerFilters filters = null;
	private ExplorerLocations explorerLocations = null;
	private ExplorerTaskRuns taskRuns = null;
	private Parameters parameters = null;
	private Timer updateIconsTimer = null;
	private MapExtentLayer mapExtentLayer = null;

	// True only from the end of run until dispose.
	private boolean alive = false;
	// Compared by reference with the environment's current infos on each timer tick; starting at
	// NONE means the first tick that sees another object triggers a full icon rebuild.
	private TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private FewsExplorerGuiEnvironment guiEnvironment = null;
	private final String title = Messages.get("MapDialog.6");
	private FewsEnvironment environment = null;

	// Runs on the event dispatch thread because a Swing Timer calls it. Nothing is done while the
	// panel is hidden or while the environment still returns the same infos object, so a rebuild
	// happens only after a change.
	private void updateIconsTimerActionListener(final ActionEvent event) {
		if(!isShowing()) return;
		TimeSeriesInfos explorerFiltersTimeSeriesInfos = guiEnvironment.getExplorerFiltersTimeSeriesInfos();
		if(explorerFiltersTimeSeriesInfos == timeSeriesInfos) return;
		timeSeriesInfos = explorerFiltersTimeSeriesInfos;
		updateLocationIcons();
		updateMapIcons();

		final Filters selectionIncludingSubFilters = filters.getSelectionIncludingSubFilters();
		// With no selected filter there is no name to use, so the current title is kept.
		if(selectionIncludingSubFilters.isEmpty()) return;
		// Climbs four container levels and sets the title only when the ancestor at that level is
		// a JInternalFrame.
		final Container parent = getParent().getParent().getParent().getParent();
		if(!(parent instanceof JInternalFrame))
			return; // only an enclosing internal frame gets the filter name as title
		((JInternalFrame)parent).setTitle(selectionIncludingSubFilters.get(0).getName());
	}

	public MapDisplay() {
	}

	// Must precede run, which throws IllegalStateException without it; null is rejected.
	public void setFewsExplorerGuiEnvironment(final FewsExplorerGuiEnvironment guiEnvironment) {
		Arguments.require.notNull(guiEnvironment);
		this.guiEnvironment = guiEnvironment;
	}

	public void run(final FewsEnvironment environment, final String locationId) {
		this.environment = environment;
		// environment is stored before this check, so a failed call still leaves it assigned.
		if(guiEnvironment == null) throw new IllegalStateException("guiEnvironment is not initialized yet ! Use method setFewsExplorerGuiEnvironment first.");

		// initialize data
		this.filters = new ExplorerFilters(guiEnvironment.getExplorerFilters().getSelectionIncludingSubFilters(), LabelGenerator.DEFAULT, false);
		// Marks every copied filter as selected, so later calls to getSelectionIncludingSubFilters
		// return the whole copied selection.
		for(int i=0; i<this.filters.size(); i++) {
			this.filters.get(i).setSelected(true);
		}
		Locations selectionIncludingChildrenFromSelectedParents = guiEnvironment.getExplorerLocations().getSelectionIncludingChildrenFromSelectedParents();
		// Falls back to all visible locations when nothing is selected in the explorer.
		if(selectionIncludingChildrenFromSelectedParents.isEmpty()) selectionIncludingChildrenFromSelectedParents = guiEnvironment.getExplorerLocations().getVisible();
		this.explorerLocations = new ExplorerLocations(selectionIncludingChildrenFromSelectedParents, LabelGenerator.DEFAULT);
		this.taskRuns = guiEnvironment.getExplorerTaskRuns().copy();
		this.parameters = guiEnvironment.getExplorerParameters().getSelection();
		// Same fallback for parameters: with no selection, all visible parameters are aggregated.
		if(this.parameters.isEmpty()) this.parameters = guiEnvironment.getExplorerParameters().getVisible();

		// create gui
		this.mapBean.setDoubleBuffered(true);
		this.mapBean.setOpaque(true);
		this.mapBean.addMouseMotionListener(new MouseMovedAdapter(event -> bufferedMapBeanMouseMoved((MouseEvent) event)));
		BufferedMapBeanx explorerMapBean = guiEnvironment.getExplorerMapBean();
		// The explorer's map is copied into this bean and then zoomed to its default extent, so
		// this display does not keep the explorer's current zoom.
		explorerMapBean.copyTo(this.mapBean);
		this.mapBean.zoomToDefaultExtent();

		// add map layers
		this.mapExtentLayer = (MapExtentLayer)initLayer(new MapExtentLayer(explorerMapBean), "mapExtent", "map extent", true);
		this.mapBean.add(this.mapExtentLayer, 1);
		// The north arrow and scale bar follow the explorer map's visibility and stay hidden if
		// the explorer map lacks that layer.
		this.mapBean.add(initLayer(new NorthArrowLayer(), "northArrow", "North Arrow", isLayerVisible(explorerMapBean, NorthArrowLayer.class)), 2);
		this.mapBean.add(initLayer(new ScaleBarLayer(), "scaleBar", "Scale Bar", isLayerVisible(explorerMapBean, ScaleBarLayer.class)), 3);

		this.symbolLayer = new SymbolLayer<>();
		this.mapBean.add(initLayer(symbolLayer, "locations", "Locations", true), 4);
		this.mapBean.add(initLayer(new PolygonLayer(), "polygons", "Polygons", false), 6);
		this.mapBean.add(initLayer(new LineLayer(), "lines", "Lines", false), 7);

		this.mapBean.setLabelsVisible(explorerMapBean.isLabelsVisible());

		// add bean to component
		this.mapScrollPane.getViewport().add(this.mapBean);

		// setup interface
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(100, 100));
		setPreferredSize(new Dimension(600, 600));
		add(this.mapScrollPane, BorderLayout.CENTER);

		// poll for changed time series infos to update the map icons
		this.updateIconsTimer = new Timer(500, this::updateIconsTimerActionListener);
		this.updateIconsTimer.setRepeats(true);
		this.updateIconsTimer.start();

		// Caps the maximum size at the 600 by 600 preferred size set above.
		setMaximumSize(getPreferredSize());
		this.alive = true;
	}

	// Returns false when the bean has no layer of that class.
	private static boolean isLayerVisible(final BufferedMapBeanx bean, final Class layerClass) {
		final Layer layer = bean.getLayer(layerClass);
		if(layer == null) return false;
		return layer.isVisible();
	}

	// The property key is prefixed with the layer name, for example "scaleBar.prettyName" set to
	// "Scale Bar".
	private static Layer initLayer(final Layer layer, final String name, final String prettyName, final boolean visible) {
		Properties properties = new Properties();
		properties.setProperty(name+".prettyName", prettyName);
		layer.setProperties(name, properties);
		layer.setVisible(visible);
		return layer;
	}

	// Hides the bean while the panel is shown. A one-shot 100 ms timer then zooms to the default
	// extent and reveals the bean in a later event, after the show has been processed.
	public void show() {
		mapBean.setVisible(false);
		super.show();

		// make bean visible a bit later
		final Timer timer = new Timer(100, event -> {
			mapBean.zoomToDefaultExtent();
			mapBean.setVisible(true);
		});
		timer.setRepeats(false);
		timer.start();

		Thread.yield();
	}

	// Returns null; this display supplies no status bar, command row or default button.
	public static JComponent getStatusBar() {
		return null;
	}

	public static JToolBar getCommandRow() {
		return null;
	}

	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), 20, "Map Overview Display");
	}

	public static JButton getDefaultButton() {
		return null;
	}

	// The null check covers a dispose before run, when no timer exists yet.
	public void dispose() {
		if(updateIconsTimer != null)
			updateIconsTimer.stop();
		mapBean.dispose();
		alive = false;
	}

	public boolean isAlive() {
		return alive;
	}

	// Only makes the panel visible.
	public void toFront() {
		setVisible(true);
	}

	// Rebuilds the symbols from scratch, one pass per importance level from 0 up to the highest
	// visible level, so icons of higher importance are added to the layer later.
	private void updateMapIcons() {
		assert !isVisible() || EventQueue.isDispatchThread();
		mapBean.markShapeLocationsDirty();
		symbolLayer.clear();
		int maxVisibleIconImportanceLevel = explorerLocations.getMaxVisibleIconImportanceLevel();
		for(int i=0; i <= maxVisibleIconImportanceLevel; i++) {
			addMapIconsForImportanceLevel(explorerLocations, i);
		}
		mapBean.markDirty();
		mapBean.repaint();
	}

	// Depth-first: a location's children are handled before the location itself. Only visible
	// locations with a map icon at exactly this level are added. Disabled locations get a null
	// label, and the symbol is flagged when the location has a parent and when it or any child is
	// selected.
	private void addMapIconsForImportanceLevel(final ExplorerLocations locations, final int importanceLevel) {
		if(locations == ExplorerLocations.NONE) return;
		int size = locations.size();
		for(int index=0; index<size; index++) {
			final ExplorerLocation location = locations.get(index);
			addMapIconsForImportanceLevel(location.getChildLocations(), importanceLevel);
			if(location.isVisible() && location.getIconImportanceLevel() == importanceLevel && location.getMapIcon() != null) {
				final String label = location.isEnabled() ? location.toString() : null;
				symbolLayer.add(location.getLocation().getId(), location.getLocation().getGeoPoint(environment.getSystemTime()), location.getMapIcon().getImage(),
					label, location.getParentLocation() != ExplorerLocation.NONE, location.isThisOrAnyChildSelected());
			}
		}
	}

	// Gathers the locations of the selected filters as of the system time into bit sets sized to
	// the region's location count, with a separate array for each filter. It takes the matching
	// subset of the infos, aggregates it per location for the chosen parameters and applies the
	// result to the explorer locations.
	private void updateLocationIcons() {
		// prepare selection of data
		final TaskRunDescriptorSelection taskRunDescriptors = this.taskRuns.getSelection().getTaskRunDescriptors();
		final Period period = Period.create(environment.getSystemTime());
		final Filters selectionIncludingSubFilters = this.filters.getSelectionIncludingSubFilters();
		final RegionConfig regionConfig = environment.getRegionConfig();
		final long[] locationBits = BinaryUtils.createBitSet(regionConfig.getLocations().size(), null);
		final long[] originalLocationBits = BinaryUtils.createBitSet(regionConfig.getLocations().size(), null);
		selectionIncludingSubFilters.addOriginalLocationsTo(period, locationBits, originalLocationBits);
		final long[][] filterLocationBits = new long[Filter.getFilterCount()][];
		selectionIncludingSubFilters.addOriginalLocationsTo(period, filterLocationBits, originalLocationBits, regionConfig.getLocations().size());
		TimeSeriesInfos subSet = timeSeriesInfos.getSubSet(selectionIncludingSubFilters, locationBits, filterLocationBits, null, null, environment.getSystemTime());
		// An empty task-run selection leaves the subset unfiltered.
		if(!taskRunDescriptors.isEmpty()) subSet = subSet.getSubSet(taskRunDescriptors);

		// The range 0 to count minus one covers every location index in the region config.
		final AggregatedTimeSeriesInfos infos = new AggregatedTimeSeriesInfos(0, regionConfig.getLocations().size() - 1, regionConfig.getQualifiers().getQualifierSetCount());
		infos.aggregateLocations(subSet, parameters, Qualifier.NONE);
		updateLocationIcons(explorerLocations, infos);
	}

	// Recurses into children first, then sets the enabled state, icon and importance level of each
	// visible location. A location is enabled only when the aggregate has an info for it. For
	// example, a disabled location with validation icons on gets COMPLETELY_MISSING_VISIBLE,
	// DISABLED and VALIDATION_VISIBLE plus the three threshold and background flags.
	private void updateLocationIcons(final ExplorerLocations locations, final AggregatedTimeSeriesInfos infos) {
		final boolean validationIconsVisibleForAll = filters.getSelectionIncludingSubFilters().isValidationIconsVisibleForAll();
		final boolean someSeriesCompletelyMissingIconVisible = environment.isSomeSeriesCompletelyMissingIconVisible();
		int size = locations.size();
		for(int i=0; i<size; i++) {
			final ExplorerLocation location = locations.get(i);
			updateLocationIcons(location.getChildLocations(), infos);
			if(location.isVisible()) {
				final TimeSeriesInfo info = infos.toTimeSeriesInfo(location.getLocation().getIndex());
				location.setEnabled(info != TimeSeriesInfo.NONE );
				int options = FewsIcons.COMPLETELY_MISSING_VISIBLE;
				// Relies on setEnabled just above, so DISABLED reflects the current aggregate.
				if(!location.isEnabled()) options |= FewsIcons.DISABLED;
				if(validationIconsVisibleForAll) options |= FewsIcons.VALIDATION_VISIBLE;
				if(someSeriesCompletelyMissingIconVisible) options |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
				options |= FewsIcons.THRESHOLDS_VISIBLE | FewsIcons.THRESHOLD_OVERLAY_VISIBLE | FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
				location.setMapIcon((BufferedImageIcon)FewsIcons.getTimeSeriesIcon(location.getLocation().getIcon(), info, options, 0, 0));
				location.setIconImportanceLevel(FewsIcons.getTimeSeriesIconImportanceLevel(info, options));
			}
		}
	}

	private void bufferedMapBeanMouseMoved(final MouseEvent event) {
		assert event != null;
		displayBufferedMapBeanToolTip(event.getX(), event.getY());
	}

	// The key found under the pointer is the location id given to symbolLayer.add. It is resolved
	// through the region config and then the copied explorer locations to build a three-line
	// tooltip.
	private void displayBufferedMapBeanToolTip(final int x, final int y) {
		final String key = symbolLayer.findClickedShapeKey(x, y);
		if(key != null) {
			final Location location = environment.getRegionConfig().getLocations().get(key);
			final ExplorerLocation explorerLocation = this.explorerLocations.find(location);
			mapBean.setToolTipText(Messages.get("MapDialog.2") + explorerLocation.getLocation().getId() + '\n' +
				Messages.get("MapDialog.1") + explorerLocation.getLocation().getName() + '\n' +
				Messages.get("MapDialog.0") + explorerLocation.getLocation().getDescription());
		}
		else
			mapBean.setToolTipText(null);
	}

	@Override
	public boolean isDashboardSupported() {
		return true;
	}

	@Override
	public String getTitle(){
		return title;
	}

}
