/*
 * Swing frame that keeps the user's selection of filters, locations, parameters, qualifiers and
 * task runs, and turns mouse actions on the map into location selections. Map clicks and rectangle
 * or lasso releases change the location models, push the result to the location tree with
 * updateSelection, and end in afterOnlyLocationSelectionChanged. The object returned by
 * getSelection lets other code read and replace these selections; it only refreshes the whole UI
 * when something other than locations changed. displayTime is shared state that decides which
 * locations are visible and which geo points, attributes, relations and rating curves apply.
 * Time-series sets are built from the current selections combined with the time-series infos of
 * the selected filters.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import java.awt.EventQueue;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PanelHeadersComplexType;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ShapeResourceLayer;
import nl.ixvodex.libx.openmap.SymbolLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fews Explorer UI.
 */
public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment
{
	private static final Logger log = LogManager.getLogger();
	private FewsExplorerEnvironment environment;
	/**
	 * While this is set, the rolling barrel action listener returns without acting.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;
	/**
	 * These four models start at their NONE objects rather than null.
	 */
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
	private EditableGeoPoint editableGeoPoint = null;
	/**
	 * The "#0" pattern prints coordinates without decimals, so 52.37 is shown as "52".
	 */
	private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");
	private RelativePeriod currentRelativeViewPeriod;
	/**
	 * Volatile, so a thread that reads these fields sees the latest assigned instance;
	 * selectedFiltersTimeSeriesInfos is the one passed to FewsUtils when time-series sets are
	 * built.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;

	private final JScrollPane filterScrollPane = new JScrollPane();
	private final JScrollPane locationScrollPane = new JScrollPane();
	private final JScrollPane parameterScrollPane = new JScrollPane();
	private final JScrollPane qualifierScrollPane = new JScrollPane();
	private final JScrollPane taskRunScrollPane = new JScrollPane();
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;
	private FewsMenuBar menuBar;
	private final FewsStatusBar statusBar = new FewsStatusBar();
	private SymbolLayer symbolLayer;
	/**
	 * Moment used to decide location visibility, geo points, attributes, related locations and
	 * rating-curve validity.
	 */
	private long displayTime;


	/**
	 * Builds a tooltip template of newline-separated lines whose %...% placeholders are left
	 * unresolved here. ID and name are always present. The description appears only when it is
	 * non-null and non-empty, and the location's own tooltip text is added verbatim. Info lines
	 * appear only for a real TimeSeriesInfo, and the rating-curve line only when a curve uses this
	 * location and has a period valid at displayTime. Example: a location with no description, no
	 * info and no curve yields just the ID and name lines.
	 */
	private String getDefaultLocationToolTipTemplate(Location location, TimeSeriesInfo info)
	{

		// Seven is the largest possible count: ID, name, description, tooltip, two info lines and
		// the rating curve.
		List<String> list = new ArrayList<String>(7);
		list.add("ID: %ID%");
		list.add(Messages.getGlobal().getString("FewsExplorer.41")+"%NAME%" );
		if (location.getDescription() != null)
		{
			if (location.getDescription().isEmpty() == false)
				list.add("Desc: %DESCRIPTION%" );
		}
		if (location.getToolTipText()!= null)
		{
			list.add( location.getToolTipText() );
		}
		if (info != TimeSeriesInfo.NONE)
		{
			// Historical series show their last value and its time; other series show their
			// forecast start time.
			if (info.getTimeSeriesSet().getTimeSeriesType().isHistorical())
				list.add("Last value [%LAST_VALUE%] Time [%LAST_VALUE_TIME%]" );
			else
				list.add("Forecast Start Time [%FORECAST_START_TIME%]" );
			list.add("Maximum [%MAXIMUM_VALUE%] Time [%MAXIMUM_VALUE_TIME%]" );
		}
		// activeRegionConfig must already be set.
		DeprecatedRatingCurveTransformation relation = activeRegionConfig.getDeprecatedRatingCurves().getUsingLocationId( location.getId());
		if (relation != null && relation.getValidPeriodForTime( displayTime ) != null)
		{
			list.add("Rating Curve ID: %RATING_CURVE_ID%");
		}
		return TextUtils.join( list.toArray(), '\n', '\0' );
	}

	/**
	 * NaN prints as " - ". The display unit is appended only when addUnit is true and the
	 * parameter is non-null. Example: 3.5 with unit m gives "3.5 (m)" under a default locale
	 * pattern.
	 */
	private static String format(float value, Parameter parameter, boolean addUnit) {
		DecimalFormat format = new DecimalFormat();
		String str = (Float.isNaN(value) ? " - " : format.format(value))
			+ (parameter != null && addUnit ? " (" + parameter.getGroup().getDisplayUnit() + ")" : "");
		return str;
	}

	/**
	 * Long.MIN_VALUE means no time and prints as "-".
	 */
	private String format(long time) {
		return time == Long.MIN_VALUE ? "-" : environment.getDateFormat().format(time);
	}

	/**
	 * Handles left clicks on the map. In polygon selection mode it acts on the ShapeResourceLayer
	 * under the cursor, in one of three ways. If the map item carries a location id, it toggles
	 * the locations related to it. If the layer has attribute defs, it toggles the locations whose
	 * attribute equals the item's text. Otherwise it toggles the locations lying inside the item's
	 * shape. In the other mode it toggles the single symbol clicked. Without Ctrl the previous
	 * selection is cleared first. A double click also runs the menu's double-click tasks.
	 */
	private void bufferedMapBeanMouseClickedListener(MouseEvent event)
	{
		// Must run on the Swing event thread.
		assert EventQueue.isDispatchThread();
		if (!SwingUtilities.isLeftMouseButton(event)) return;
		int x = event.getX(), y = event.getY();
		ExplorerLocation explorerLocationSelect = null;
		if (bufferedMapBean.isPolygonSelectionMode())
		{
			Layer layer = bufferedMapBean.getLayer(x, y);
			// In polygon mode, clicks outside a shape resource layer are ignored.
			if (!(layer instanceof ShapeResourceLayer)) return;

			// start selecting at top layer
			if (!event.isControlDown()) locations.deselectAll();
			ShapeResourceLayer shapeLayer = (ShapeResourceLayer) layer;
			int shapeIndex = bufferedMapBean.getShapeIndex(shapeLayer, x, y);
			String location = shapeLayer.getSelectByMapItemLocationId(shapeIndex);
			if (location != null)
			{
				// Unknown location ids end the handler before the tree is updated or listeners are
				// notified.
				Location grandParentLocation = environment.getRegionConfig().getLocations().get(location);
				if (grandParentLocation == null) return;

				// select the locations related to the clicked location
				String locationRelationId = shapeLayer.getSelectByMapItemLocationRelationId();
				if (locationRelationId != null)
				{
					LocationRelation locationRelation = activeRegionConfig.getLocations().getRelations().get(locationRelationId);
					assert locationRelation != null;
					for (int i = 0, locationsSize = locations.size(); i < locationsSize; i++)
					{
						ExplorerLocation parentLocation = locations.get(i);
						if (!parentLocation.getLocation().isVisible(displayTime)) continue;
						// Compared by identity. Example: if the clicked item is location C, every
						// visible location whose related location at displayTime through this
						// relation is C gets toggled.
						if (parentLocation.getLocation().getRelatedLocations(displayTime).get(locationRelation) == grandParentLocation)
						{
							toggleSelected(parentLocation);
						}
					}
				}
			}
			else if (shapeLayer.getSelectByMapItemAttributeDef() != null)
			{
				// select leaf where attributes matches mapitem attribute value
				AttributeDef[] attributeDefs = shapeLayer.getSelectByMapItemAttributeDef();
				// The text to match belongs to the clicked item, so each shape index can select a
				// different group of locations.
				String equalsText = shapeLayer.getSelectByMapItemAttributeEqualsText(shapeIndex);
				for (int i = 0, n = locations.size(); i < n; i++)
					selectLocationWhenAttributeEqualsTextIncludeChildren(attributeDefs, equalsText, locations.get(i));
			}
			else // select individual map item
			{
				LargeGeoMultiPoint multiPoint = LargeGeoMultiPoint.create(shapeLayer.getShape(shapeIndex));
				// validateHoles receives working buffers sized from the multipoint's minimum byte
				// size and point count before any containment test runs.
				multiPoint.validateHoles(new byte[multiPoint.getMinByteBufferSize()], new double[multiPoint.size()], new double[multiPoint.size()], new int[multiPoint.size()]);

				// toggle the visible locations inside the clicked map item
				for (int i = 0, n = locations.size(); i < n; i++)
				{
					ExplorerLocation dropTargetItem = locations.get(i);
					if (!dropTargetItem.getLocation().isVisible(displayTime))
						continue;
					GeoPoint dropGeoPoint = dropTargetItem.getLocation().getGeoPoint(displayTime);

					// XXX: should also check map item class and to a correct geopoint/bufferedimage point
					// Mapbean can have layers that are in a different geo datum from it's own
					assert multiPoint.getGeoDatum() == GeoDatum.WGS_1984;

					// contains takes the longitude first and the latitude second.
					if (multiPoint.contains(dropGeoPoint.getLongitude(), dropGeoPoint.getLatitude()))
						dropTargetItem.setSelected(!dropTargetItem.isSelected());
				}
			}
		}
		else // select individual item
		{
			// An index of -1 means no shape was found at the point, so the symbol layer is asked
			// for the clicked key directly.
			int shapeIndex = bufferedMapBean.getShapeIndex(symbolLayer, x, y);
			String key = (shapeIndex == -1 ? symbolLayer.findClickedShapeKey(x, y) : symbolLayer.getKey(shapeIndex));
			if (key == null) return;
			Location explorerLocation = activeRegionConfig.getLocations().get(key);

			// set new selected location
			if (!event.isControlDown()) locations.deselectAll();
			// A click on an already selected location deselects it; any other click selects it.
			// When checkboxes are shown, descendants at every level follow the same state.
			if (locations.getSelection().contains(explorerLocation))
			{
				locations.deselect(explorerLocation);
				if (locationTree.isCheckBoxesVisible())
					locations.deselect(explorerLocation.getAllLevelChildLocations());
			}
			else
			{
				locations.select(explorerLocation);
				if (locationTree.isCheckBoxesVisible())
					locations.select(explorerLocation.getAllLevelChildLocations());
				// Only a newly selected location becomes the tree's lead path; after a deselect,
				// or in polygon mode, the value stays null.
				explorerLocationSelect = locations.find(explorerLocation);
			}
			// also set segment selection
			Filter selectedFilter = filters.getFirstSelected();
			// The segment selection is updated only when a filter is selected, and then with the
			// first one.
			if (selectedFilter != null)
				environment.getSegmentSelection().setSelectedSegment(explorerLocation, selectedFilter);
		}
		locationTree.setLeadSelectionPath( locationTree.getTreePath(explorerLocationSelect));
		locationTree.updateSelection();
		afterOnlyLocationSelectionChanged();
		if (event.getClickCount() == 2) menuBar.runDoubleClickTasks();
	}

	/**
	 * Invisible locations are skipped. When checkboxes are shown, the children from
	 * getChildLocations receive the parent's new state, not a toggle of their own.
	 */
	private void toggleSelected(ExplorerLocation location)
	{
		if (!location.isVisible()) return;
		boolean selected = !location.isSelected();
		location.setSelected(selected);
		if (!locationTree.isCheckBoxesVisible()) return; // no propagating so only top level selection is set
		location.getChildLocations().forEach(locationChild -> locationChild.setSelected(selected));
	}

	/**
	 * Children are handled before their root, so a matching parent overwrites its children with
	 * its own new state. Example: with checkboxes shown and parent and child both matching and
	 * unselected, the child is toggled on, then the parent is toggled on and sets the child on
	 * again, leaving both selected.
	 */
	private void selectLocationWhenAttributeEqualsTextIncludeChildren(AttributeDef[] attributeDefs, String attributeEqualsText, ExplorerLocation rootLocation)
	{
		ExplorerLocations childLocations = rootLocation.getChildLocations();
		for (int i = 0; i < childLocations.size(); i++)
			selectLocationWhenAttributeEqualsTextIncludeChildren(attributeDefs, attributeEqualsText, childLocations.get(i));
		selectLocationWhenAttributeEqualsText(attributeDefs, attributeEqualsText, rootLocation);
	}

	/**
	 * Stops at the first matching attribute def, so a location matching several defs is toggled
	 * only once. Locations not visible at displayTime are skipped.
	 */
	private void selectLocationWhenAttributeEqualsText(AttributeDef[] attributeDefs, String attributeEqualsText, ExplorerLocation location)
	{
		if (!location.getLocation().isVisible(displayTime)) return;
		Attributes attributes = location.getLocation().getAttributes(displayTime);
		for (AttributeDef attributeDef : attributeDefs)
		{
			if (!attributes.isAvailable(attributeDef)) continue;
			if (attributes.anyValueEquals(TaskRunDescriptor.NONE, attributeDef, attributeEqualsText))
			{
				toggleSelected(location);
				return;
			}
		}
	}

	/**
	 * Ends a rectangle or lasso drag; a rectangle takes precedence over a lasso. The locations
	 * whose symbols lie inside the shape are selected, and without checkboxes any child whose
	 * parent is also selected is dropped, so only top-level locations stay selected. Both
	 * selection shapes are then cleared.
	 */
	private void bufferedMapBeanMouseReleasedListener(MouseEvent event)
	{
		assert EventQueue.isDispatchThread();
		if (!SwingUtilities.isLeftMouseButton(event)) return;

		Polygon rectScreenPoly = bufferedMapBean.getRectangleSelectionPolygon();
		GeneralPath lassoScreenPoly = bufferedMapBean.getLassoSelectionGeneralPath();
		Shape shape = rectScreenPoly != null ? rectScreenPoly : lassoScreenPoly;
		if (shape == null) return;

		if (!event.isControlDown()) locations.deselectAll();
		// Symbol keys are resolved to Location objects in the active region configuration.
		locations.select(LocationUtils.get(activeRegionConfig.getLocations(), symbolLayer.findContainingShapeKeys(shape)));
		locationTree.updateSelection();
		if (!locationTree.isCheckBoxesVisible()) locations.deselectChildrenWhenParentIsSelected();
		bufferedMapBean.setRectangleSelectionPolygon(null); // cancel selection
		bufferedMapBean.setLassoSelectionGeneralPath(null); // cancel selection
		afterOnlyLocationSelectionChanged();
	}

	/**
	 * Converts the pixel to latitude and longitude through the map projection and reuses
	 * editableGeoPoint, with z set to 0, so that field must be set before mouse movement arrives.
	 */
	private void displayMouseCoordinates(int x, int y)
	{
		assert EventQueue.isDispatchThread();
		LatLonPoint latlon = bufferedMapBean.getProjection().inverse(x, y);
		editableGeoPoint.setLatLongZ(latlon.getLatitude(), latlon.getLongitude(), 0.0);
		setCoordinatesInStatusBar(editableGeoPoint);
	}

	/**
	 * Metre-based datums show x and y; others show latitude first, then longitude. Example:
	 * latitude 52.1 and longitude 5.2 show as "52 , 5".
	 */
	protected void setCoordinatesInStatusBar(GeoPoint geoPoint)
	{
		boolean metersCrs = geoPoint.getGeoDatum().isUsingMeters();
		double x = metersCrs ? geoPoint.getX() : geoPoint.getLatitude();
		double y = metersCrs ? geoPoint.getY() : geoPoint.getLongitude();
		statusBar.setText(mouseCoordinateDecimalFormat.format(x) + " , " + mouseCoordinateDecimalFormat.format(y), "7");
	}

	public ExplorerLocations getExplorerLocations()
	{
		return locations;
	}

	public ExplorerParameterNode getExplorerParameters()
	{
		return parameters;
	}

	public ExplorerFilters getExplorerFilters()
	{
		return filters;
	}

	/**
	 * Returns timeSeriesInfos, not the infos kept for the selected filters.
	 */
	public TimeSeriesInfos getExplorerFiltersTimeSeriesInfos()
	{
		return timeSeriesInfos;
	}

	public ExplorerTaskRuns getExplorerTaskRuns()
	{
		return taskRuns;
	}

	public FewsExplorerSelection getSelection()
	{
		// Each call creates a new view that reads and writes the frame's live models instead of a
		// copy.
		return new FewsExplorerSelection()
		{

			public void setSelection(Filters setFilters, Locations setLocations, Parameters setParameters, Qualifiers setQualifiers)
			{
				// All-null arguments clear every selection and return without refreshing the UI.
				if (setFilters == null && setLocations == null && setParameters == null && setQualifiers == null)
				{
					filters.deselectAll();
					locations.deselectAll();
					parameters.deselectAll();
					qualifiers.deselectAll();
					return;
				}

				if (setFilters != null)
				{
					filters.deselectAll();
					filters.select(setFilters, false);
					filterTree.updateSelection();
					// Filters are applied before the other selections are compared.
					applyActiveFilter();
				}

				// Only the requested locations visible in the visible-location period are compared
				// and selected, so an invisible one never causes a change. The cast selects the
				// equals(Object) overload.
				boolean locationChanged = setLocations != null && !((Object) locations.getSelection()).equals(setLocations.getVisible(getVisibleLocationPeriod()));
				if (locationChanged)
				{
					locations.deselectAll();
					locations.select(setLocations.getVisible(getVisibleLocationPeriod()));
					locationTree.updateSelection();
				}

				boolean parameterChanged = setParameters != null && !((Object) parameters.getSelection()).equals(setParameters);
				if (parameterChanged)
				{
					parameters.deselectAll();
					parameters.select(setParameters);
					parameterTree.updateSelection();
				}

				boolean qualifierChanged = setQualifiers != null && !((Object) qualifiers.getSelection()).equals(setQualifiers);
				if (qualifierChanged)
				{
					qualifiers.deselectAll();
					qualifiers.select(setQualifiers);
					qualifierTree.updateSelection();
				}

				// skip if no selection changed
				if (!(locationChanged || parameterChanged || qualifierChanged || setFilters != null))
					return;

				// updating location selection only
				if (locationChanged && !(parameterChanged || qualifierChanged || setFilters != null))
				{
					bufferedMapBean.markShapeLocationsDirty();
					afterOnlyLocationSelectionChanged();
					return;
				}

				// Any other change refreshes the UI first and then propagates the new selection.
				updateUI();
				updateFewsExplorerSelection();
			}

			public Filters getFilters()
			{
				// Includes sub-filters, whereas getExplicitlySelectedFilters returns only the
				// filters chosen directly.
				return filters.getSelectionIncludingSubFilters();
			}

			public Filters getExplicitlySelectedFilters()
			{
				return filters.getSelection();
			}

			public Parameters getParameters()
			{
				return parameters.getSelection();
			}

			public Qualifiers getQualifiers()
			{
				return qualifiers.getSelection();
			}

			public QualifierGroups getSumQualifierGroups()
			{
				return qualifiers.getSelectedSummedQualifierGroups();
			}

			public Locations getLocations()
			{
				return getLocationSelection();
			}

			public TaskRunDescriptorSelection getTaskRunDescriptors()
			{
				return taskRuns.getSelection().getTaskRunDescriptors();
			}

			public RelativePeriod getRelativeViewPeriod()
			{
				return currentRelativeViewPeriod;
			}

			public SystemActivityDescriptor getSystemActivityDescriptor()
			{
				return environment.getSession();
			}

			public TimeSeriesSets getTimeSeriesSets(boolean selectionOnly, TimeSeriesValueType... allowedValueTypes) {
				return getActiveTimeSeriesSets(selectionOnly, allowedValueTypes);
			}
		};
	}

	@Override
	public BufferedMapBeanx getExplorerMapBean()
	{
		return bufferedMapBean;
	}

	/**
	 * Unless selectionOnly is set, an empty parameter or location selection falls back to
	 * everything visible. Example: with no parameter selected and selectionOnly false, all visible
	 * parameters are used. Qualifiers always include the children of selected parents.
	 */
	private TimeSeriesSets getActiveTimeSeriesSets(boolean selectionOnly, TimeSeriesValueType...allowedValueTypes)
	{
		Parameters timeSeriesSets = parameters.getSelection();
		if (!selectionOnly && timeSeriesSets.isEmpty())
			timeSeriesSets = parameters.getVisible();

		Locations setLocations = getLocationSelection();
		if (!selectionOnly && setLocations.isEmpty())
			setLocations = locations.getVisible();

		Qualifiers setQualifiers = qualifiers.getSelectionIncludingChildrenFromSelectedParents();

		return FewsUtils.getTimeSeriesSets(selectedFiltersTimeSeriesInfos, filters.getSelectionIncludingSubFilters(), activeRegionConfig.getLocations(), setLocations,
			timeSeriesSets, setQualifiers, selectionOnly, allowedValueTypes);
	}

	/**
	 * An unknown workflow id returns false without a message. A known workflow whose view
	 * permission the user lacks shows an error dialog, logs the permission name and returns false.
	 */
	private boolean userHasViewWorkflowPermission(String workflowId)
	{
		boolean userHasViewWorkflowPermission = false;
		WorkflowDescriptor workflowDescriptor = activeRegionConfig.getWorkflowDescriptors().get(workflowId);
		if (workflowDescriptor != null)
		{
			String permissionName = workflowDescriptor.getViewPermission();
			userHasViewWorkflowPermission = Permissions.getInstance().hasPermission(permissionName);
			if (!userHasViewWorkflowPermission)
			{
				// notify user
				JOptionPane.showMessageDialog(null, "You have insufficient privileges to view a forecast for workflow ID " + workflowId + ".", "Explorer", JOptionPane.ERROR_MESSAGE);
				log.info("User does not have permission " + permissionName + " for workflowId " + workflowId);
			}
		}
		return userHasViewWorkflowPermission;
	}

	private void rollingBarrelMenuItemActionListener(ActionEvent e)
	{
		// Ignored while disableEvents is set.
		if (disableEvents.isSet()) return;
		environment.runRollingBarrelSoon();
	}

	private void updatePanelHeaderLabels()
	{
		// Sets the border titles of all five list panes from the active explorer configuration.
		SwingUtils.setBorderTitle(filterScrollPane, getFilterPanelHeaderText(), 3);
		SwingUtils.setBorderTitle(locationScrollPane, getLocationPanelHeaderText(), 3);
		SwingUtils.setBorderTitle(parameterScrollPane, getParameterPanelHeaderText(), 3);
		SwingUtils.setBorderTitle(qualifierScrollPane, getQualifierPanelHeaderText(), 3);
		SwingUtils.setBorderTitle(taskRunScrollPane, getTaskRunPanelHeaderText(), 3);
	}

	private String getFilterPanelHeaderText() {
		// activeExplorerConfig must be set; null is returned when the configuration has no panel
		// header labels.
		PanelHeadersComplexType labels = activeExplorerConfig.getPanelHeaderLabels();
		if (labels == null) return null;
		return labels.getFilterPanelHeader();
	}

	private String getParameterPanelHeaderText() {
		PanelHeadersComplexType labels = activeExplorerConfig.getPanelHeaderLabels();
		if (labels == null) return null;
		return labels.getParameterPanelHeader();
	}

}
