/*
 * Swing panel that draws grid (coverage) and track time series on a map, with a time navigator
 * toolbar, a location-attribute filter tree and a split pane for spatial thumbnails. Code that
 * changes layers or the display time first calls breakLoadingTimeSeries. It then swaps the layers,
 * sets the time and raises the dirty flags, and finally calls resumeLoadingTimeSeries.
 * coverageLayers and coverageLayerTimeSeries are read with the same index, as are the track
 * arrays. The disableEvents guard lets the panel move its own controls without its listeners
 * reacting. The small throwing helpers fit the Predicate and Consumer shapes taken by the
 * set-iteration methods, and the nested Node, Group and GridPlot classes model a tree of plot
 * groups and plots.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.AttributeTree;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider,
		FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Popup menu for debug actions; initDebugMenu makes this panel its invoker.
	 */
	private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();

	// gui
	private final JSplitPane treeAndLocationAttributesSplitPane = new JSplitPane();
	/**
	 * Divider position of the tree/attribute split, in pixels, saved when the attribute panel is
	 * hidden and restored when it is shown again; it starts at 200.
	 */
	private int treeAndLocationAttributesSplitPaneDividerLocation = 200;
	private final JSplitPane spatialThumbnailsSplitPane = new JSplitPane();
	private SpatialThumbnailsPanel spatialThumbnailsPanel = null;

	private JPanel mapAndFooter = new JPanel();
	private final JLabel mapFooterText = new JLabel();

	private JScrollPane locationAttributePanel = new JScrollPane();
	private AttributeTree<Location> locationAttributeTree = null;
	private LocationRelation[] locationFilterLocationRelations = LocationRelation.clasz.emptyArray();
	private AttributeDef[] locationFilterAttributeDefs = AttributeDef.clasz.emptyArray();

	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();

	private TimeSeriesStatusBar statusBar = null;

	/**
	 * While set, the listener methods return at once, so programmatic changes to controls are not
	 * handled as user actions.
	 */
	private final AutoOff disableEvents = new AutoOff();

	/**
	 * Current class breaks, compared by identity in the helper predicates; originalClassBreaks is
	 * what resetToOriginalClassBreaks puts back.
	 */
	private ClassBreaks classBreaks = null;
	private ClassBreaks originalClassBreaks = null;

	// time series
	private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
	/**
	 * Volatile, so a write here is seen by any thread that reads it afterwards.
	 */
	private volatile int currentTimeStepIndex = 0;
	/**
	 * setSelectedTime clears this, because a time the user picks by hand must not be moved to the
	 * last available time.
	 */
	private boolean keepSelectionAtLastAvailableTime = false;

	private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
	private TrackLayer[] trackLayers = TrackLayer.clasz.emptyArray();
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();

	/**
	 * The always-valid constraint means no location filtering; it is restored whenever the
	 * attribute panel is hidden.
	 */
	private Constraint locationFilter = Constraint.ALWAYS_VALID_CONSTRAINT;
	private TrackLayerTimeSeries[] trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();

	private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());

	private Box<Long, TaskRunDescriptor> selectedForecast = null;
	private TimeSeriesValueType timeSeriesValueType = null;

	private FewsEnvironment environment = null;

	/**
	 * The dirty flags start as true so that the first pass loads everything; being atomic, they
	 * can be set and tested from different threads.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesIconsDirty = new AtomicBoolean(true);

	private final AtomicBoolean uiDirty = new AtomicBoolean(true);

	private GridPlot firstGridPlot = null;

	private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS;

	private SetTimesDialog timeDialog = null;

	private void initDebugMenu()
	{
		debugPopupMenu.setInvoker(this);
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add("set display time to last available for selection", this::debugSetDisplayTimeToLastAvailableForSelection);
		debugPopupMenu.add("copy grid geometry to clipboard", this::debugCopyGridGeometryToClipboard);
	}

	/**
	 * Returns quietly if initialization does not finish. Long.MIN_VALUE from getLastTime means no
	 * time was found, and then nothing is changed. The new time goes to both the dialog and
	 * selectedTimeStepTime while loading is paused, and both dirty flags are raised so that the
	 * data and the icons are reloaded.
	 */
	private void debugSetDisplayTimeToLastAvailableForSelection(final ActionEvent event)
	{
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false))
			return;

		try
		{
			final long lastTime = TimeSeriesViewUtils.getLastTime(environment.createTimeSeriesView(timeDialog.getDisplayTime()), timeSeriesSets);

			if (lastTime == Long.MIN_VALUE)
				return;

			breakLoadingTimeSeries();
			timeDialog.setManualDisplayTime(lastTime);
			selectedTimeStepTime.setTime(lastTime);
			timeSeriesDirty.set(true);
			timeSeriesIconsDirty.set(true);
			resumeLoadingTimeSeries();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Collects the geometry of every rectangular-grid coverage layer. It also tracks their
	 * locations: the first set is kept, and any differing set collapses it to Location.NONE. The
	 * location id is written into the XML only when the result holds exactly one location. With no
	 * rectangular grid, or with a result of another size, the id is "unknown".
	 */
	private void debugCopyGridGeometryToClipboard(final ActionEvent event)
	{
		final List<Geometry> geometries = new ArrayList<>(coverageLayers.length);
		Locations locations = null;
		for (int i = 0; i < coverageLayers.length; i++)
		{
			final Geometry geometry = coverageLayers[i].getGeometry();
			if (geometry != null && geometry.getType().isRectangularGrid())
			{
				final Locations locations1 = coverageLayerTimeSeries[i].getValueOrUTimeSeriesSets().getLocations(selectedTimeStepTime.getTime());
				if (locations == null)
					locations = locations1;
				else if (!locations.equals(locations1))
					locations = Location.NONE;

				geometries.add(geometry);
			}
		}

		final String gridGeometryXml = Grids.getGridGeometryXml(geometries, locations != null && locations.size() == 1
				? locations.get(0).getId() : "unknown");
		ClipboardUtils.setText(gridGeometryXml);
		JOptionPane.showMessageDialog(this, gridGeometryXml, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Stored only; showSelectedTimeSeriesHeaders reads it, so it must be called first.
	 */
	public void setSelectedFewsTimeSeriesHeaders(final FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders)
	{
		this.selectedFewsTimeSeriesHeaders = selectedFewsTimeSeriesHeaders;
	}

	public void setViewMode(final TimeSeriesViewMode viewMode)
	{
		this.viewMode = viewMode;
	}

	/**
	 * Replaces every track and coverage layer with one coverage layer for the selected headers.
	 * The headers must be set and non-empty, because the value type is read from the first
	 * header's set. Old layers are cleared before their arrays are replaced, so nothing stale
	 * stays on the map.
	 */
	public void showSelectedTimeSeriesHeaders() throws ValidationException
	{
		breakLoadingTimeSeries();

		changePlot(firstGridPlot);
		timeSeriesDirty.set(true);

		TrackLayer.clear(trackLayers);
		trackLayers = TrackLayer.clasz.emptyArray();
		trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();
		coverageLayerTimeSeries = new CoverageLayerTimeSeries[1];
		CoverageLayer.clear(coverageLayers);
		coverageLayers = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "coverage", new CoverageLayer[1]);

		final CoverageLayerTimeSeries series = new CoverageLayerTimeSeries(selectedFewsTimeSeriesHeaders);
		coverageLayerTimeSeries[0] = series;
		timeSeriesValueType = selectedFewsTimeSeriesHeaders.get(0).getTimeSeriesSet().getValueType();

		resumeLoadingTimeSeries();
	}

	@Override public void windowStateChanged(WindowEvent event)
	{
		// A null event is ignored; for any other event statusBar must already exist.
		if (event == null)
			return;
		int newState = event.getNewState();
		statusBar.setVisible(newState == Boolean.FALSE.hashCode());
	}

	/**
	 * Raising uiDirty lets the next refresh pick up the new forecast.
	 */
	void setSelectedForecast(Box<Long, TaskRunDescriptor> selectedForecast)
	{
		this.selectedForecast = selectedForecast;
		uiDirty.set(true);
	}

	/**
	 * Selects the available time step nearest to the given time.
	 */
	public void setSelectedTime(final long time)
	{
		// With no time steps on the toolbar there is nothing to select.
		if (timeNavigatorToolbar.getTimeCount() == 0)
			return;

		currentTimeStepIndex = timeNavigatorToolbar.nearestIndexOf(time);
		// Events are disabled while the index moves, so the toolbar listener does not react to
		// this change a second time.
		try (AutoOff ignored = disableEvents.set())
		{
			timeNavigatorToolbar.setIndex(currentTimeStepIndex);
		}
		// The time is read back from the toolbar, so it is an actual step and not the requested
		// one. If the nearest step to a request of 70 is at 60, then 60 is stored.
		selectedTimeStepTime.setTime(timeNavigatorToolbar.getSelectedTime());
		// The step is loaded first, then the dialog times and the time-label and comment layers
		// are updated, and the map is repainted once at the end.
		loadCurrentTimeStep();
		updateTimeSeriesDialogTimes();
		updateTimeLabelsLayer();
		updateCommentLayer();
		mapBean.repaint();
		keepSelectionAtLastAvailableTime = false;
		uiDirty.set(true);
	}

	/**
	 * Puts the divider at 80% of the split, leaving the map the top four fifths.
	 */
	private void showSpatialThumbnailsPanel()
	{
		spatialThumbnailsPanel.setVisible(true);
		spatialThumbnailsSplitPane.setDividerSize(5);
		spatialThumbnailsSplitPane.setDividerLocation(0.8);
	}

	/**
	 * A zero-width divider at location 1.0 gives the whole split to the map.
	 */
	private void hideSpatialThumbnailsPanel()
	{
		spatialThumbnailsPanel.setVisible(false);
		spatialThumbnailsSplitPane.setDividerSize(0);
		spatialThumbnailsSplitPane.setDividerLocation(1d);
	}


	// location attribute filters
	private void locationAttributePanelChangeListener(Constraint<Location> locationFilter)
	{
		if (disableEvents.isSet()) return;
		this.locationFilter = locationFilter;
		treeSelectionListener(null);
	}

	/**
	 * Toggles the attribute panel. Hiding it saves the divider position and drops the filter.
	 * Showing it restores the divider and rebuilds the tree from the locations of the sets visible
	 * in the spatial display at the dialog's display time. The tree's constraint then becomes the
	 * filter.
	 */
	private void locationAttributesFilterButtonActionListener(ActionEvent e)
	{
		if (disableEvents.isSet()) return;
		boolean show = !locationAttributePanel.isVisible();
		if (locationAttributePanel.isVisible())
		{
			treeAndLocationAttributesSplitPaneDividerLocation = treeAndLocationAttributesSplitPane.getDividerLocation();
		}
		locationAttributePanel.setVisible(show);
		treeAndLocationAttributesSplitPane.setDividerSize(show ? 5 : 0);
		if (!show)
		{
			locationFilter = Constraint.ALWAYS_VALID_CONSTRAINT;
            treeSelectionListener(null);
		}
		else
		{
			treeAndLocationAttributesSplitPane.setDividerLocation(treeAndLocationAttributesSplitPaneDividerLocation);
			locationAttributeTree.update(
                    CoverageLayerTimeSeries.getTimeSeriesSetsVisibleInSD(coverageLayerTimeSeries).getLocations(timeDialog.getDisplayTime()),
                    locationFilterLocationRelations,
                    locationFilterAttributeDefs,
                    environment.getSystemTime());
            locationFilter = locationAttributeTree.getConstraint();
            treeSelectionListener(null);
		}
	}

	/**
	 * Checks coverage sets before track sets and stops at the first match; with both arrays empty
	 * the result is false. The generic E lets a predicate throw a checked exception through this
	 * method.
	 */
	private <E extends Throwable> boolean isTrueForAnyTimeSeriesSet(final Predicate<TimeSeriesSet,E> predicate) throws E
	{
		for (final CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
				if (predicate.test(timeSeriesSets.get(i)))
					return true;
		}
		for (final TrackLayerTimeSeries timeSeries : trackLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
					if (predicate.test(timeSeriesSets.get(i)))
						return true;
		}
		return false;
	}

	/**
	 * Same order as isTrueForAnyTimeSeriesSet, but it visits every set without stopping.
	 */
	private <E extends Throwable> void forEachTimeSeriesSet(final Consumer<TimeSeriesSet,E> consumer) throws E
	{
		for (final CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
				consumer.accept(timeSeriesSets.get(i));
		}
		for (final TrackLayerTimeSeries timeSeries : trackLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
				consumer.accept(timeSeriesSets.get(i));
		}
	}

	/**
	 * The methods from here down to resetToOriginalClassBreaks are small adapters for the
	 * iteration helpers and for layer or set callbacks.
	 */
	private static void restoreClassBreaks(final ClassBreaks classBreaks, final CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setClassBreaks(classBreaks);
	}

	private boolean  hasCurrentClassBreaks(final CoverageLayer l) throws RuntimeException
	{
		// Compares by identity, so a layer holding an equal but distinct ClassBreaks object does
		// not count as current.
		return l.getClassBreaks() == classBreaks;
	}

	private boolean usesCurrentClassBreaksForDecimal(final CoverageLayer l) throws RuntimeException
	{
		return l.getClassBreaks() == classBreaks;
	}

	private static boolean hasClassBreaksWithDescription(final String description, final ClassBreaks classBreaks) throws RuntimeException
	{
		return TextUtils.equals(classBreaks.getDescription(), description);
	}

	private void setEndTimeMarker(TimeSeriesArray array) throws RuntimeException
	{
		// The marker is keyed "endTime"; setStartTimeMarker uses "startTime".
		setMarker(array.getEndTime(), "endTime");
	}

	private static boolean hasData(TimeSeriesArray values) throws RuntimeException
	{
		return !values.isEmpty();
	}

	private void setStartTimeMarker(TimeSeriesArray array) throws RuntimeException
	{
		setMarker(array.getStartTime(), "startTime");
	}

	private static boolean hasAnyData(TimeSeriesArray array) throws RuntimeException
	{
		return !array.isEmpty();
	}

	private static void setSmoothingForCircles(boolean smoothing, CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setAllowColorSmoothingForCircles(smoothing);
	}

	private boolean hasDecimalsShown(TimeSeriesSet set) throws RuntimeException
	{
		return getCurrentDecimalCount(set) > 0;
	}

	/**
	 * True while the current count is below the maximum for the set's parameter.
	 */
	private boolean canAddDecimal(TimeSeriesSet set) throws RuntimeException
	{
		return getCurrentDecimalCount(set) < getMaxDecimalCount(set);
	}

	private static boolean hasPlotId(String id, GridPlot p) throws Error
	{
		return TextUtils.equals(p.getId(), id);
	}

	// event handling
	private void updateDividerOnResizeFirst(ComponentEvent e) 
	{
		updateVerticalSplitPaneDividerLocation();
	}
	private void updateDividerOnResizeSecond(ComponentEvent e)
	{
		updateVerticalSplitPaneDividerLocation();
	}
	private void updateDividerOnResizeThird(ComponentEvent e) 
	{
		updateVerticalSplitPaneDividerLocation();
	}

	private void resizeFooterOnResize(ComponentEvent e) 
	{
		GridDisplayUtils.resizeFooter(mapAndFooter, mapFooterText);
	}

	/**
	 * A count below 1 is left alone, so the stored count never goes below zero. The setting is
	 * keyed by the parameter group id, so every set in that group shares it; for example, 2
	 * becomes 1.
	 */
	private void removeDecimal(TimeSeriesSet set) throws RuntimeException
	{
		int currentDecimalCount = getCurrentDecimalCount(set);
		if (currentDecimalCount < 1)
			return;
		UserSettings.setInt("DecimalCount", set.getParameter().getGroup().getId(), currentDecimalCount - 1);
	}

	private void addDecimal(TimeSeriesSet set) throws RuntimeException
	{
		int currentDecimalCount = getCurrentDecimalCount(set);
		// A count of -1 leaves the setting untouched.
		if (currentDecimalCount == -1)
			return;
		// Caps the count at the maximum: with a maximum of 3, a count of 3 is left as it is, and a
		// count of 2 becomes 3.
		if (currentDecimalCount > getMaxDecimalCount(set) - 1)
			return;
		UserSettings.setInt("DecimalCount", set.getParameter().getGroup().getId(), currentDecimalCount + 1);
	}

	private void resetToOriginalClassBreaks(CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setClassBreaks(originalClassBreaks);
	}

	private boolean usesCurrentClassBreaksForReset(CoverageLayer l) throws RuntimeException
	{
		return l.getClassBreaks() == classBreaks;
	}

	/**
	 * Base of the plot tree; each node knows its parent group. visible and timeSeriesInfo are
	 * volatile so that updates to them are seen by any thread that reads them.
	 */
	abstract static class Node
	{
		Group parent = null;
		boolean bold = false;
		volatile boolean visible = false;
		volatile TimeSeriesInfo timeSeriesInfo = null;
		boolean timeInfoAppliedToParents = false;
		boolean containsOnlyWmsLayers = true;

		public abstract String getName();
		public Group getParent()
		{
			return parent;
		}

		@Override public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final Node node = (Node) o;

			// Two nodes are equal only if they have the same class and name and their parents are
			// equal, which is checked recursively up to the root.
			if (!TextUtils.equals(getName(),node.getName())) return false;
			return parent != null ? parent.equals(node.parent) : node.parent == null;
		}
	}

	static class Group extends Node
	{
		volatile String name = null;

		@Override public String getName() { return name; }

		@Override public String toString()
		{
			return name;
		}
	}

	/**
	 * Inner rather than static because toString needs the enclosing display's environment; castor
	 * must be set before getId, getName or toString is called.
	 */
	class GridPlot extends Node
	{
		GridPlotComplexType castor = null;
		Set parentPlotGroupIds = null;
		TimeSeriesSets timeSeriesSets = null;

		public String getId() { return castor.getId(); }

		@Override public String getName()
		{
			// Falls back to the id when the configuration gives no name.
			return castor.getName() != null ? castor.getName() : castor.getId();
		}

	 	@Override public String toString()
		{
			return environment.getIdNameDescription(castor.getId(), getName(), null);
		}

		/**
		 * timeSeriesSets must be set; an empty set list gives ParameterGroup.NONE, and otherwise
		 * the first set's parameter decides the group.
		 */
		public ParameterGroup getParameterGroup()
		{
			if (timeSeriesSets.isEmpty())
			{
				return ParameterGroup.NONE;
			}
			else
			{
				return timeSeriesSets.get(0).getParameter().getGroup();
			}
		}
	}
}
