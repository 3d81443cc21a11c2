/*
 * Builds map tooltips for locations by filling %NAME%-style placeholders from the location and its
 * last-value time series info. It turns left clicks and rectangle or lasso drags on the map into
 * changes to the location selection, and shows the mouse position in the status bar. It also
 * exposes the filter, location, parameter and qualifier selection through a FewsExplorerSelection
 * view, which can read that selection and also replace it. The selection models, their check box
 * trees, activeRegionConfig and displayTime are shared by all of these paths. After a location
 * model changes, the location tree's updateSelection runs first and then
 * afterOnlyLocationSelectionChanged, so the tree and the dependent views stay in step.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import java.awt.EventQueue;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;

public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	/**
	 * Supplies the region config, date format, session and segment selection used below.
	 */
	private FewsExplorerEnvironment environment;

	/**
	 * Read directly by the rating-curve lookups and the relation lookup, so it must be set before
	 * tooltips are built or the map is clicked.
	 */
	private RegionConfig activeRegionConfig = null;

	/**
	 * These models start as NONE placeholders rather than null, so the getters and the selection
	 * view can be called before any region is loaded.
	 */
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

	/**
	 * Reused by every mouse-move update, so it must be assigned before displayMouseCoordinates
	 * first runs.
	 */
	private EditableGeoPoint editableGeoPoint = null;

	/**
	 * The pattern "#0" drops all decimals, so a coordinate of 52.37 is shown as "52".
	 */
	private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");

	private RelativePeriod currentRelativeViewPeriod;
	/**
	 * Volatile because these infos can be replaced on a thread other than the one that reads them.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;

	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();

	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;

	private FewsMenuBar menuBar;

	private final FewsStatusBar statusBar = new FewsStatusBar(true);
	private SymbolLayer<ExplorerLocation> symbolLayer;
	/**
	 * The moment at which location visibility, geo points, attributes and rating-curve periods are
	 * evaluated.
	 */
	private long displayTime;

	/**
	 * Resolves one tooltip placeholder name to text, or returns null when the name is unknown or
	 * has no value. lastValueInfo is dereferenced outside the ID, NAME and DESCRIPTION cases, so
	 * it must not be null there.
	 */
	private String getLocationVar(String variable, Location location, TimeSeriesInfo lastValueInfo) {
		switch (variable) {
			case "ID" : return location.getId();
			case "NAME" : return location.getName();
			case "DESCRIPTION" : return location.getDescription();
			default :
				Parameter parameter = null;
				TimeSeriesType timeSeriesType = null;
				// The info's own parameter wins; the first-value info is used only when the info
				// itself has Parameter.NONE.
				if (lastValueInfo.getParameter() != Parameter.NONE) {
					parameter = lastValueInfo.getParameter();
					timeSeriesType = lastValueInfo.getTimeSeriesType();
				}
				else if (lastValueInfo.getFirstValueInfo() != null && lastValueInfo.getFirstValueInfo().getParameter() != Parameter.NONE) {
					parameter = lastValueInfo.getFirstValueInfo().getParameter();
					timeSeriesType = lastValueInfo.getFirstValueInfo().getTimeSeriesType();
				}
				// With no parameter from either source, the value variables are skipped and fall
				// through to the rating-curve lookup, which returns null for them.
				if (parameter != null)
					switch (variable) {
						case "LAST_VALUE" : return format(lastValueInfo.getLastValue(), parameter, true);
						case "LAST_VALUE_TIME" : return format(lastValueInfo.getLastValueTime());
						// Historical series have no forecast start, so the placeholder yields null
						// for them.
						case "FORECAST_START_TIME" : return timeSeriesType.isHistorical() ? null : format(getStartForecastTime(lastValueInfo));
						case "MAXIMUM_VALUE" : return format(lastValueInfo.getMaxValue(), parameter, true);
						case "MAXIMUM_VALUE_TIME" : return format(lastValueInfo.getMaxValueTime());
						case "MINIMUM_VALUE" : return format(lastValueInfo.getMinValue(), parameter, true);
						case "MINIMUM_VALUE_TIME" : return format(lastValueInfo.getMinValueTime());
					}

				// Reached for RATING_CURVE_ID and for any value variable that had no parameter.
				DeprecatedRatingCurveTransformation ratingCurveTransformation = activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());
				if (ratingCurveTransformation != null) {
					Period validPeriod = ratingCurveTransformation.getValidPeriodForTime(displayTime);
					// A curve with no period valid at displayTime gives no id.
					if (validPeriod != null)
						switch (variable) {
							case "RATING_CURVE_ID" : return ratingCurveTransformation.getRatingCurveIdConfiguredForPeriod(validPeriod);
						}
				}
				return null;
		}
	}

	/**
	 * Formats the last value of the location's first parameter series, or returns null when there
	 * is no info or no parameter.
	 */
	private static String getLastValuePostFix(ExplorerLocation explorerLocation, boolean includeUnit) {
		TimeSeriesInfo lastValueInfo = explorerLocation.getFirstParameterTimeSeriesInfo().getLastValueInfo();
		if (lastValueInfo == null)
			return null;

		Parameter parameter = lastValueInfo.getParameter();
		if (parameter == Parameter.NONE)
			return null;

		// When the info belongs to a location other than this one, the dash placeholder is shown
		// instead of that other location's value.
		if (!explorerLocation.getLocation().equals(lastValueInfo.getLocation()))
			return format(Float.NaN, parameter, includeUnit);
		else
			return format(lastValueInfo.getLastValue(), parameter, includeUnit);
	}

	/**
	 * Returns Long.MIN_VALUE as a "no time" marker, which format(long) renders as "-". An external
	 * forecast time takes precedence over the time0 of the task run.
	 */
	private static long getStartForecastTime(TimeSeriesInfo timeSeriesInfo) {
		TimeSeriesSet.AnyLocation timeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
		if (timeSeriesSet == null)
			return Long.MIN_VALUE;

		TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
		if (!timeSeriesType.isForecast())
			return Long.MIN_VALUE;

		if (timeSeriesType.hasExternalForecastTime())
			return timeSeriesInfo.getLastExternalForecastTime();

		TaskRunDescriptor taskRunDescriptor = timeSeriesInfo.getModuleRunDescriptor().getTaskRunDescriptor();
		if (taskRunDescriptor == TaskRunDescriptor.NONE)
			return Long.MIN_VALUE;

		return taskRunDescriptor.getTime0();
	}

	/**
	 * Each placeholder here matches a variable name that getLocationVar resolves. Lines with no
	 * data behind them, such as an empty description, are left out.
	 */
	private String getDefaultLocationToolTipTemplate(Location location, TimeSeriesInfo lastValueInfo) {
		// The capacity matches the most lines possible: ID, name, description, tooltip text,
		// last-value or forecast line, maximum, and rating curve, which is 7.
		List<String> lines = new ArrayList<>(7);

		lines.add("ID: %ID%");
		lines.add(Messages.get("FewsExplorer.41") + "%NAME%");
		if (location.getDescription() != null && !location.getDescription().isEmpty())
			lines.add("Desc: %DESCRIPTION%");
		String toolTipText = location.getToolTipText();
		if (toolTipText != null)
			lines.add(toolTipText);
		if (lastValueInfo != TimeSeriesInfo.NONE) {
			// Historical series, and series without a time series set, show the last value. Other
			// series show the forecast start time instead.
			if (lastValueInfo.getTimeSeriesSet() == null || lastValueInfo.getTimeSeriesSet().getTimeSeriesType().isHistorical())
				lines.add("Last value [%LAST_VALUE%] Time [%LAST_VALUE_TIME%]");
			else
				lines.add("Forecast Start Time [%FORECAST_START_TIME%]");
			lines.add("Maximum [%MAXIMUM_VALUE%] Time [%MAXIMUM_VALUE_TIME%]");
		}

		// Uses the same displayTime check as getLocationVar, so the rating-curve line only appears
		// when that placeholder can resolve.
		DeprecatedRatingCurveTransformation ratingCurveTransformation = activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId(location.getId());
		if (ratingCurveTransformation != null && ratingCurveTransformation.getValidPeriodForTime(displayTime) != null) {
			lines.add("Rating Curve ID: %RATING_CURVE_ID%");
		}

		return TextUtils.join(lines.toArray(), '\n', '\0');
	}

	/**
	 * A NaN value becomes " - ", and the unit is appended only when a parameter is given and
	 * includeUnit is true. For example, 1.5 with display unit m gives "1.5 (m)". The default
	 * DecimalFormat follows the locale's grouping, so 1234.5 may appear as "1,234.5".
	 */
	private static String format(float number, Parameter parameter, boolean includeUnit) {
		DecimalFormat decimalFormat = new DecimalFormat();
		return (Float.isNaN(number) ? " - " : decimalFormat.format(number))
				+ (parameter == null || !includeUnit ? "" : " (" + parameter.getGroup().getDisplayUnit() + ')');
	}

	private String format(long time) {
		if (time == Long.MIN_VALUE)
			return "-";
		else
			return environment.getDateFormat().format(time);
	}

	/**
	 * Handles a single left mouse-click when the
	 * bufferedMapBean.polygonSelectionMode
	 * is enabled and another left mouse-click event (with
	 * ctrl down to select multiple locations)
	 * for enabling and disabling location nodes in the location jTree.
	 *
	 * @param mouseEvent
	 *            mouse-click event
	 */
	private void bufferedMapBeanMouseClickedListener(MouseEvent mouseEvent) {
		// Changes the selection models and trees, so it must run on the event dispatch thread.
		assert EventQueue.isDispatchThread();
		if (!SwingUtilities.isLeftMouseButton(mouseEvent))
			return;

		int x = mouseEvent.getX();
		int y = mouseEvent.getY();

		ExplorerLocation lastExplorerLocation = null;

		// In polygon mode the clicked shape on a ShapeResourceLayer chooses the locations.
		// Otherwise the clicked symbol is the one location acted on.
		if (bufferedMapBean.isPolygonSelectionMode()) {

			Layer layer = bufferedMapBean.getLayer(x, y);
			if (!(layer instanceof ShapeResourceLayer))
				return;

			// Without ctrl the click replaces the selection; with ctrl it adds to or toggles
			// within the existing selection.
			if (!mouseEvent.isControlDown())
				locations.deselectAll();

			ShapeResourceLayer shapeResourceLayer = (ShapeResourceLayer) layer;

			int shapeIndex = bufferedMapBean.getShapeIndex(shapeResourceLayer, x, y);
			String locationId = shapeResourceLayer.getSelectByMapItemLocationId(shapeIndex);
			// There are three ways to select. A map item with a location id toggles the locations
			// related to that location. A layer with attribute defs toggles the locations whose
			// attribute equals the item's text. Any other shape toggles the locations that lie
			// inside it.
			if (locationId != null) {
				Location parentOrChildLocation = environment.getRegionConfig().getLocations().get(locationId);
				// An unknown id returns before the tree and dependent views are updated.
				if (parentOrChildLocation == null)
					return;

				String locationRelationId = shapeResourceLayer.getSelectByMapItemLocationRelationId();
				// With no relation id configured, nothing is toggled, but the tree refresh below
				// still runs.
				if (locationRelationId != null) {
					LocationRelation locationRelation = activeRegionConfig.getLocations().getRelations().get(locationRelationId);
					assert locationRelation != null;
					locations.forEach(eachLocation -> {
						if (!eachLocation.getLocation().isVisible(displayTime))
							return;

						// Reference comparison: only locations whose related location under this
						// relation is that exact instance are toggled.
						if (eachLocation.getLocation().getRelatedLocations(displayTime).get(locationRelation) != parentOrChildLocation)
							return;

						toggleSelected(eachLocation);
					});
				}
			} else if (shapeResourceLayer.getSelectByMapItemAttributeDef() != null) {

				AttributeDef[] attributeDefs = (AttributeDef[]) shapeResourceLayer.getSelectByMapItemAttributeDef();
				String text = shapeResourceLayer.getSelectByMapItemAttributeEqualsText(shapeIndex);
				locations.forEach(eachLocation -> selectLocationWhenAttributeEqualsText(attributeDefs, text, eachLocation));
			} else {
				// The geometry of the clicked shape becomes the test polygon for the visible
				// locations.
				LargeGeoMultiPoint largeGeoMultiPoint = LargeGeoMultiPoint.create(shapeResourceLayer.getShape(shapeIndex));

				// prepare the holes of the polygon before the contains checks below
				largeGeoMultiPoint.validateHoles(new byte[largeGeoMultiPoint.getMinByteBufferSize()], new double[largeGeoMultiPoint.size()], new double[largeGeoMultiPoint.size()], new int[largeGeoMultiPoint.size()]);

				locations.forEach(each -> {

					if (!each.getLocation().isVisible(displayTime))
						return;

					GeoPoint geoPoint = each.getLocation().getGeoPoint(displayTime);
					// contains takes longitude then latitude, so the polygon's datum must match
					// the WGS 1984 coordinates read from the location.
					assert largeGeoMultiPoint.getGeoDatum() == GeoDatum.WGS_1984;

					if (!largeGeoMultiPoint.contains(geoPoint.getLongitude(), geoPoint.getLatitude()))
						return;

					// Only the location itself is toggled here; unlike toggleSelected, its child
					// locations are left unchanged.
					each.setSelected(!each.isSelected());
				});
			}

		} else {

			// A shape index of -1 means no indexed shape was hit, so findClickedShapeKey searches
			// the symbols at the click point instead.
			int shapeIndex = bufferedMapBean.getShapeIndex(symbolLayer, x, y);

			ExplorerLocation clickedExplorerLocation = shapeIndex == -1 ? symbolLayer.findClickedShapeKey(x, y) : symbolLayer.getKey(shapeIndex);
			if (clickedExplorerLocation == null)
				return;
			Location clickedLocation = clickedExplorerLocation.getLocation();

			if (!mouseEvent.isControlDown())
				locations.deselectAll();

			// Clicking an already selected location deselects it. The second argument passes
			// whether check boxes are shown, the same flag toggleSelected uses to decide on child
			// locations.
			if (locations.getSelection().contains(clickedLocation))
				locations.deselect(clickedLocation, locationTree.isCheckBoxesVisible());
			else {
				locations.select(clickedLocation, locationTree.isCheckBoxesVisible());
				// Remembered only when selecting, so it stays null in polygon mode and after a
				// deselect.
				lastExplorerLocation = locations.find(clickedLocation);
			}

			// Without a selected filter only the segment selection is skipped.
			Filter filter = filters.getFirstSelected();
			// Without a selected filter, only the segment selection update is skipped.
			if (filter != null)
				environment.getSegmentSelection().setSelectedSegment(clickedLocation, filter);
		}

		// make the last selected node the lead selection of the location tree
		locationTree.setLeadSelectionPath(locationTree.getTreePath(lastExplorerLocation));
		locationTree.updateSelection();

		afterOnlyLocationSelectionChanged();

		// A double click runs the double-click tasks on the selection that has just been updated.
		if (mouseEvent.getClickCount() == 2) {
			menuBar.runDoubleClickTasks();
		}
	}

	/**
	 * Skips hidden explorer locations. Children follow the parent's new state only while the tree
	 * shows check boxes.
	 */
	private void toggleSelected(ExplorerLocation eachLocation) {
		if (!eachLocation.isVisible())
			return;

		boolean select = !eachLocation.isSelected();
		eachLocation.setSelected(select);
		if (!locationTree.isCheckBoxesVisible())
			return;

		eachLocation.getChildLocations().forEach(each -> each.setSelected(select));
	}

	private void selectLocationWhenAttributeEqualsText(AttributeDef[] attributeDefs, String text, ExplorerLocation eachLocation) {
		if (!eachLocation.getLocation().isVisible(displayTime))
			return;

		Attributes attributes = eachLocation.getLocation().getAttributes(displayTime);
		// Toggles at most once, on the first matching def. A location that matches two defs is
		// therefore not toggled back to its old state.
		for (AttributeDef attributeDef : attributeDefs)
			if (attributes.isAvailable(attributeDef) && attributes.anyValueEquals(TaskRunDescriptor.NONE, attributeDef, text)) {
				toggleSelected(eachLocation);
				return;
			}
	}

	/**
	 * Handles a left mouse-click button up event (with ctrl down extending previous selection) after drawing a shape (either rectangle or lasso) on
	 * the bufferedMapBean for enabling and disabling location nodes in the location jTree.
	 *
	 * @param mouseEvent
	 *            mouse-click event
	 */
	private void bufferedMapBeanMouseReleasedListener(MouseEvent mouseEvent) {
		assert EventQueue.isDispatchThread();

		if (!SwingUtilities.isLeftMouseButton(mouseEvent))
			return;

		// If both a rectangle and a lasso exist, the rectangle is used.
		Polygon rectangleSelectionPolygon = bufferedMapBean.getRectangleSelectionPolygon();
		GeneralPath lassoSelectionGeneralPath = bufferedMapBean.getLassoSelectionGeneralPath();
		Shape shape = null;
		if (rectangleSelectionPolygon != null)
			shape = rectangleSelectionPolygon;
		else if (lassoSelectionGeneralPath != null)
			shape = lassoSelectionGeneralPath;
		if (shape == null)
			return;
		if (!mouseEvent.isControlDown())
			locations.deselectAll();
		// Collects the locations of every symbol whose shape lies inside the drawn outline.
		ArrayBuilder<Location> arrayBuilder = Location.clasz.newArrayBuilder();
		symbolLayer.findContainingShapeKeys(shape, location -> arrayBuilder.add(location.getLocation()));
		Location[] locationList = arrayBuilder.build();
		locations.select(LocationUtils.asList(locationList), locationTree.isCheckBoxesVisible());
		locationTree.updateSelection();
		// Without check boxes, a selected parent makes selecting its children unnecessary, so
		// those children are deselected.
		if (!locationTree.isCheckBoxesVisible())
			locations.deselectChildrenWhenParentIsSelected();

		// Clearing both outlines stops the next release from reusing this drag.
		bufferedMapBean.setRectangleSelectionPolygon(null);
		bufferedMapBean.setLassoSelectionGeneralPath(null);

		afterOnlyLocationSelectionChanged();
	}

	/**
	 * Shows the map coordinates of the mouse position in the status bar
	 *
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 */
	private void displayMouseCoordinates(int x, int y) {
		assert EventQueue.isDispatchThread();
		// Converts the pixel position to latitude and longitude through the map's current
		// projection.
		LatLonPoint latLonPoint = bufferedMapBean.getProjection().inverse(x, y);
		editableGeoPoint.setLatLongZ(latLonPoint.getLatitude(), latLonPoint.getLongitude(), 0);

		setCoordinatesInStatusBar(editableGeoPoint);
	}

	protected void setCoordinatesInStatusBar(final GeoPoint geoPoint) {
		// Datums measured in meters show x and y; all others show latitude then longitude.
		boolean meter = geoPoint.getGeoDatum().isUsingMeters();
		double x = meter ? geoPoint.getX() : geoPoint.getLatitude();
		double y = meter ? geoPoint.getY() : geoPoint.getLongitude();

		statusBar.setText(mouseCoordinateDecimalFormat.format(x) + " , " + mouseCoordinateDecimalFormat.format(y), "7");
	}

	@Override
	public ExplorerLocations getExplorerLocations() {
		return locations;
	}

	@Override
	public ExplorerParameterNode getExplorerParameters() {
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
	 * Each call returns a new view, but it reads the live fields, so it always reflects the
	 * current selection rather than a copy.
	 */
	public FewsExplorerSelection getSelection() {
		return new FewsExplorerSelection() {
			@Override
			public void setSelection(Filters f, Locations s, Parameters p, Qualifiers q) {
				// All-null arguments clear all four models without refreshing the trees or other
				// views.
				if (f == null && s == null && p == null && q == null) {
					filters.deselectAll();
					locations.deselectAll();
					parameters.deselectAll();
					qualifiers.deselectAll();
				} else {
					// A given filter replaces the filter selection and is reapplied even when it
					// is unchanged.
					if (f != null) {
						filters.deselectAll();
						filters.select(f, false);
						filterTree.updateSelection();
						applyActiveFilter();
					}
					// Compares against only the part of s visible in the visible location period,
					// so hidden locations in s do not count as a change.
					boolean sChanged = s != null && !locations.getSelection().equals(s.getVisible(getVisibleLocationPeriod()));
					if (sChanged) {
						locations.deselectAll();
						locations.select(s.getVisible(getVisibleLocationPeriod()), false);
						locationTree.updateSelection();
					}
					boolean pChanged = p != null && !parameters.getSelection().equals(p);
					if (pChanged) {
						parameters.deselectAll();
						parameters.select(p);
						parameterTree.updateSelection();
					}
					boolean qChanged = q != null && !qualifiers.getSelection().equals(q);
					if (qChanged) {
						qualifiers.deselectAll();
						qualifiers.select(q);
						qualifierTree.updateSelection();
					}

					// If only the locations changed, a cheaper refresh is used. For example, s
					// changed, p and q unchanged and f null marks the map shapes dirty and skips
					// the full updateUI. Any other change takes the full path.
					if (sChanged || pChanged || qChanged || f != null) {
						if (sChanged && !pChanged && !qChanged && f == null) {
							bufferedMapBean.markShapeLocationsDirty();
							afterOnlyLocationSelectionChanged();
						} else {
							updateUI();
							updateFewsExplorerSelection();
						}
					}
				}
			}

			@Override
			public Filters getFilters() {
				return filters.getSelectionIncludingSubFilters();
			}

			@Override
			public Filters getExplicitlySelectedFilters() {
				return filters.getSelection();
			}

			@Override
			public Parameters getParameters() {
				return parameters.getSelection();
			}

			@Override
			public Qualifiers getQualifiers() {
				return qualifiers.getSelection();
			}

			@Override
			public QualifierGroups getSumQualifierGroups() {
				return qualifiers.getSelectedSummedQualifierGroups();
			}

			@Override
			public Locations getLocations() {
				return getLocationSelection();
			}

			@Override
			public TaskRunDescriptorSelection getTaskRunDescriptors() {
				// With no task runs chosen explicitly, the task runs of the selected what-ifs are
				// used instead.
				TaskRunDescriptorSelection selection = taskRuns.getSelection().getTaskRunDescriptors();
				if (selection.isEmpty())
					selection = environment.getSegmentSelection().getTaskRunDescriptorSelectionForSelectedWhatIfs();
				return selection;
			}

			@Override
			public RelativePeriod getRelativeViewPeriod() {
				return currentRelativeViewPeriod;
			}

			@Override
			public SystemActivityDescriptor getSystemActivityDescriptor() {
				return environment.getSession();
			}

			@Override
			public TimeSeriesSets getTimeSeriesSets(boolean selectionlOnly, TimeSeriesValueType... typesToInclude) {
				return getActiveTimeSeriesSets(selectionlOnly, typesToInclude);
			}
		};
	}

	@Override
	public BufferedMapBeanx getExplorerMapBean() {
		return bufferedMapBean;
	}

	/**
	 * When selectionlOnly is false, an empty parameter or location selection widens to all visible
	 * ones. For example, no parameters selected yields every visible parameter. Qualifiers always
	 * use the selection plus the children of selected parents.
	 */
	private TimeSeriesSets getActiveTimeSeriesSets(boolean selectionlOnly, TimeSeriesValueType... typesToInclude) {
		Parameters ss = parameters.getSelection();
		if (!selectionlOnly && ss.isEmpty())
			ss = parameters.getVisible();
		Locations ls = getLocationSelection();
		if (!selectionlOnly && ls.isEmpty()) {
			ls = locations.getVisible();
		}
		Qualifiers qs = qualifiers.getSelectionIncludingChildrenFromSelectedParents();
		return FewsUtils.getTimeSeriesSets(selectedFiltersTimeSeriesInfos, filters.getSelectionIncludingSubFilters(), activeRegionConfig.getLocations(), ls, ss, qs, selectionlOnly, typesToInclude);
	}
}
