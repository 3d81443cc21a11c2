/*
 * A Swing panel that lists the grid plots of a display config in a tree and draws the chosen
 * plot's coverage, track and animated WMS layers on a buffered map for one selected time step.
 * createGroupNode builds the tree recursively from nested plot groups, skipping unreadable or
 * empty plots and pruning groups left with no children, while filling a caller's node list,
 * location set and contour flag. loadCurrentTimeStep pushes the selected time, forecast and label
 * options into each coverage layer, assigns grid line colours, updates the sketch, track and WMS
 * layers and repaints the map. Tree building and layer updates assert the Swing event thread,
 * while node visibility and time info fields are volatile.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.WindowStateListener;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.AnimatedWmsLayerInfo;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LabelPaintUtils;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.TileServerLayer;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
	private static final Logger log = LogManager.getLogger();

	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	// GUI components
	private JTree tree = null;
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	/**
	 * Passed to each coverage layer's update on every time step load.
	 */
	private boolean currentUseLastValue = false;
	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
	/**
	 * Raised while building the tree as soon as any plot declares a thumbnails panel setting.
	 */
	private boolean showSpatialThumbnailsPanelConfigured = false;

	private ClassBreaks classBreaks = null;
	private float[] defaultContourValues = null;
	/**
	 * Index 0 of this array is treated as the non-aggregated step when labels are built.
	 */
	private TimeStep[] aggregationTimeSteps = TimeStep.clasz.emptyArray();
	private TimeStep currentAggregationTimeStep = null;
	private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
	private Color contourColor = null;
	private boolean displayUnitsUsed = false;
	/**
	 * The layer arrays are parallel to their control arrays: coverageLayers[i] pairs with
	 * coverageLayerTimeSeries[i], trackLayers[i] with trackLayerTimeSeries[i],
	 * animatedWmsLayers[i] with animatedWmsLayerInfos[i].
	 */
	private TileServerLayer[] animatedWmsLayers = TileServerLayer.clasz.emptyArray();
	private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
	private TrackLayer[] trackLayers = TrackLayer.clasz.emptyArray();
	private AnimatedWmsLayerInfo[] animatedWmsLayerInfos = AnimatedWmsLayerInfo.clasz.emptyArray();
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
	private TrackLayerTimeSeries[] trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();
	private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
	private RegionConfig regionConfig = null;
	private Box<Long, TaskRunDescriptor> selectedForecast = null;
	private TimeSeriesValueType timeSeriesValueType = null;
	/**
	 * Compared with timeSeriesValueType by updateSketchState to decide whether the sketch survives
	 * a reload.
	 */
	private TimeSeriesValueType previousTimeSeriesValueType = null;
	private GeometryType currentGeometryType = null;
	private GeometryType previousGeometryType = null;
	private ParameterGroup currentParameterGroup = null;
	private FewsEnvironment environment = null;
	/**
	 * Set after a plot is selected programmatically.
	 */
	private final AtomicBoolean timeSeriesDialogDirty = new AtomicBoolean(false);
	/**
	 * Raised by getPlotIcon the first time a node's icon is computed.
	 */
	private volatile boolean treeNodeVisibilityChanged = false;
	private SketchLayer sketchLayer = null;
	/**
	 * Set to the first plot created during tree building and not overwritten while it is non-null.
	 */
	private GridPlot firstGridPlot = null;
	private SetTimesDialog timeDialog = null;
	private JToggleButton contourButton = null;
	private JToggleButton gridLinesButton = null;
	private JDropDownToggleButton labelDropDownToggleButton = null;
	private JMenuItem locationLabelMenuItem = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;
	private ConfigFile displayConfigFile = null;
	private DefaultMutableTreeNode rootNode = null;
	/**
	 * When false, contour updates are skipped entirely while loading a time step.
	 */
	private boolean anyContourPlotAvailable = false;

	/**
	 * Base of the user objects held in the tree; groups and plots share parent links, visibility
	 * and time series info.
	 */
	abstract static class Node {
		Group parent = null;
		boolean bold = false;
		/**
		 * Becomes true once an icon has been computed for this node.
		 */
		volatile boolean visible = false;
		/**
		 * While null, the node shows a waiting icon.
		 */
		volatile TimeSeriesInfo timeSeriesInfo = null;
		boolean timeInfoAppliedToParents = false;
		/**
		 * Starts true and is cleared on every ancestor as soon as any descendant plot has non-WMS
		 * content.
		 */
		boolean containsOnlyWmsLayers = true;

		public abstract String getName();

		public Group getParent() {
			return parent;
		}

		/**
		 * Two nodes are equal when they have the same class, equal names and equal parents, so the
		 * comparison walks up to the root; nodeList.remove in createGroupNode relies on it.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Node node = (Node)o;

			if (!TextUtils.equals(getName(), node.getName())) return false;
			return parent != null ? parent.equals(node.parent) : node.parent == null;
		}
	}

	static class Group extends Node {
		/**
		 * Holds the formatted id, name and description string built in createGroupNode.
		 */
		volatile String name = null;

		@Override
		public String getName() {
			return name;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Not static because toString formats its label through the enclosing panel's environment.
	 */
	class GridPlot extends Node {
		GridPlotComplexType castor = null;
		/**
		 * Ids of all enclosing groups, outermost first, shared by every plot directly under the
		 * same group.
		 */
		Set parentPlotGroupIds = null;
		TimeSeriesSets timeSeriesSets = null;

		public String getId() {
			return castor.getId();
		}

		@Override
		public String getName() {
			// Falls back to the id when the config gives no name.
			return castor.getName() != null ? castor.getName() : castor.getId();
		}

		@Override
		public String toString() {
			return environment.getIdNameDescription(castor.getId(), getName(), null);
		}

		@SuppressWarnings("unused")
		public ParameterGroup getParameterGroup() {
			// With no series sets there is no parameter, so NONE is returned; otherwise the first
			// set decides the group.
			if (timeSeriesSets.isEmpty())
				return ParameterGroup.NONE;
			else
				return timeSeriesSets.get(0).getParameter().getGroup();
		}
	}

	/**
	 * Computing an icon also marks the node visible, so visibility tracks which nodes have
	 * actually been asked for an icon.
	 */
	private Icon getPlotIcon(Node node, Icon icon) {
		TimeSeriesInfo timeSeriesInfo = node.timeSeriesInfo;
		if (!node.visible) {
			node.visible = true;
			treeNodeVisibilityChanged = true;
		}
		if (timeSeriesInfo == null)
			return new IconStack(new Icon[]{FewsIcons.INVISIBLE, FewsIcons.WAIT});
		// Missing and threshold markers are always on; the other two flags depend on the
		// environment setting and on whether the node holds only WMS layers.
		int iconMode = FewsIcons.COMPLETELY_MISSING_VISIBLE | FewsIcons.THRESHOLDS_VISIBLE;
		if (environment.isSomeSeriesCompletelyMissingIconVisible())
			iconMode |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
		if (node.containsOnlyWmsLayers)
			iconMode |= FewsIcons.USE_WEB_FOR_EVERYWHERE_MISSING;
		return FewsIcons.getTimeSeriesIcon(icon, timeSeriesInfo, iconMode, 16, 16);
	}

	/**
	 * Returns null when the group ends up with no children, so callers drop it; hasContourPlot is
	 * a one-element array used as an output flag shared across the recursion.
	 */
	private MutableTreeNode createGroupNode(GridPlotGroupComplexType gridPlotGroup, Set parentGroupIds, Group parentNode, List<Node> nodeList, boolean[] hasContourPlot, Set<Location> locations) {
		assert EventQueue.isDispatchThread();

		// Falls back to the id when the group has no name, then formats it with its description
		// for display.
		String name = gridPlotGroup.getName() == null ? gridPlotGroup.getId() : gridPlotGroup.getName();
		name = environment.getIdNameDescription(gridPlotGroup.getId(), name, gridPlotGroup.getDescription());

		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
		Group group = new Group();
		group.name = name;
		group.parent = parentNode;
		group.bold = gridPlotGroup.getHighlight();
		nodeList.add(group);
		treeNode.setUserObject(group);

		// A fresh copy per group keeps siblings from seeing each other's ids; for group B inside
		// group A, plots under B get {A, B}.
		Set groupIds = new LinkedHashSet(parentGroupIds);
		groupIds.add(gridPlotGroup.getId());

		for (int i = 0, n = gridPlotGroup.getGridPlotGroupComplexTypeChoiceCount(); i < n; i++) {
			GridPlotGroupComplexTypeChoiceItem choiceItem = gridPlotGroup.getGridPlotGroupComplexTypeChoice(i).
					getGridPlotGroupComplexTypeChoiceItem();
			// A choice item that holds no group is handled as a plot.
			if (choiceItem.getGridPlotGroup() == null) {
				GridPlotComplexType gridPlotType = choiceItem.getGridPlot();
				TimeSeriesSets seriesSets;
				try {
					// A config validation failure is logged and only this plot is skipped; the
					// remaining items of the group are still processed.
					seriesSets = GridDisplayUtils.getTimeSeriesSets(regionConfig, displayConfigFile, gridPlotType, timeDialog.getDisplayTime());
				}
				catch (ValidationException e) {
					log.error("Config.Error: " + e.getMessage() + "\n" + displayConfigFile, e);
					continue;
				}
				// Locations are collected before the emptiness check below.
				Locations locationsInTimeSeriesSets = seriesSets.getLocations(timeDialog.getDisplayTime());
				for (int j = 0, m = locationsInTimeSeriesSets.size(); j < m; j++)
					locations.add(locationsInTimeSeriesSets.get(j));
				// A plot with no series sets and no animated WMS layers has nothing to draw and
				// gets no tree node.
				if (seriesSets.isEmpty() &&
						MapBeanCastorUtils.countAnimatedWmsLayerInfos(gridPlotType.getGridPlotComplexTypeChoice()) == 0)
					continue;

				GridPlot gridPlot = new GridPlot();
				if (firstGridPlot == null) firstGridPlot = gridPlot;
				gridPlot.castor = gridPlotType;
				gridPlot.containsOnlyWmsLayers = GridDisplayUtils.containsOnlyWmsLayers(gridPlotType);
				if(gridPlot.castor.hasShowThumbnailsPanel()){
					showSpatialThumbnailsPanelConfigured = true;
				}
				gridPlot.timeSeriesSets = seriesSets;
				gridPlot.parent = group;
				// Propagating only while the group still has the flag set is enough, because
				// clearing it also cleared it on every ancestor.
				if(!gridPlot.containsOnlyWmsLayers && group.containsOnlyWmsLayers){
					propogateContainsOnlyWms(gridPlot);
				}
				// ORs into the shared flag so one contour-coloured plot anywhere in the tree sets
				// it.
				hasContourPlot[0] |= gridPlot.castor.getContourLinesColor() != null;
				gridPlot.parentPlotGroupIds = groupIds;
				// The plot node is created as a leaf that allows no children.
				treeNode.add(new DefaultMutableTreeNode(gridPlot, false));
				nodeList.add(gridPlot);
			}
			else {
				GridPlotGroupComplexType childGridPlotGroup = choiceItem.getGridPlotGroup();
				// A subgroup without view permission is left out together with its whole subtree.
				if (childGridPlotGroup != null && Permissions.getInstance().hasPermission(childGridPlotGroup.getViewPermission())) {
					MutableTreeNode childComponent = createGroupNode(choiceItem.getGridPlotGroup(), groupIds, group, nodeList, hasContourPlot, locations);
					if (childComponent != null)
						treeNode.add(childComponent);
				}
			}
		}

		// Empty groups are also removed from the flat node list, so the list only holds groups
		// that appear in the tree.
		if (treeNode.getChildCount() == 0) {
			nodeList.remove(group);
			return null;
		}
		else
			return treeNode;
	}

	/**
	 * Called only with a node whose flag is false, so it clears the flag on every ancestor up to
	 * the root.
	 */
	private static void propogateContainsOnlyWms(Node node) {
		Node parent = node.parent;
		while (parent != null) {
			parent.containsOnlyWmsLayers &=  node.containsOnlyWmsLayers;
			parent = parent.parent;
		}
	}

	private void loadCurrentTimeStep() {
		assert EventQueue.isDispatchThread();

		UniqueColorReleaser uniqueColorReleaser = null;
		Set<Geometry> layersWithGridLines = null;
		// With grid lines on, the excluded-cell colours are reserved so no generated line colour
		// matches them, and the geometry set ensures each distinct geometry gets one colour.
		if (gridLinesButton.isSelected()) {
			uniqueColorReleaser = new UniqueColorReleaser();
			uniqueColorReleaser.reserveColor(PredefinedColor.GRID_EXCLUDED1.getColor()); // not allow an overlapping gridLine that has same color as Excluded
			uniqueColorReleaser.reserveColor(PredefinedColor.GRID_EXCLUDED2.getColor());
			uniqueColorReleaser.reserveColor(PredefinedColor.GRID_EXCLUDED3.getColor());
			layersWithGridLines = new HashSet<>();
		}

		for (int i = coverageLayers.length - 1; i >= 0; i--) // Make sure first layer lays on top
		{
			CoverageLayer coverageLayer = coverageLayers[i];
			CoverageLayerTimeSeries seriesControl = coverageLayerTimeSeries[i];
			seriesControl.updateCoverageLayer(coverageLayer, selectedTimeStepTime.getTime(), selectedForecast, currentUseLastValue);
			// Contours are drawn only when the button is both enabled and selected; the animation
			// state and default contour values are passed along.
			if (anyContourPlotAvailable) seriesControl.updateContours(
					coverageLayer,
					contourButton.isEnabled() && contourButton.isSelected(),
					!timeNavigatorToolbar.isAnimating(),
					contourColor,
					defaultContourValues);

			String displayUnit = null;
			// The unit is shown only when the unit label item is selected, which then requires
			// currentParameterGroup to be set.
			if (unitLabelMenuItem.isSelected())
				displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
			// With steps [hour, day] and day current, indexOf gives 1 and labels are marked as
			// aggregated; the first step gives 0 and does not.
			boolean onAggregatedTimeStep = ObjectArrayUtils.indexOf(aggregationTimeSteps,
					currentAggregationTimeStep) >= 1;
			coverageLayer.setLabels(LabelPaintUtils.getLabels(
					coverageLayer,
					seriesControl,
					selectedForecast,
					selectedTimeStepTime.getTime(),
					labelDropDownToggleButton.isSelected(),
					valueLabelMenuItem.isSelected(),
					displayUnit,
					locationLabelMenuItem.isSelected(),
					AttributeDef.NONE,
					getSelectedFlagsType(),
					displayOptions,
					regionConfig.getThresholdGroups(),
					TaskRunDescriptor.NONE,
					onAggregatedTimeStep));

			Geometry geometry = coverageLayer.getGeometry();
			// Because the loop runs from the last layer down, when several layers share a geometry
			// only the highest-index one gets a line colour; layers without lines or polygons get
			// none.
			if (uniqueColorReleaser != null
					&& geometry != null
					&& (geometry.getType().hasLines() || geometry.getType().hasPolygons())
					&& (layersWithGridLines == null || layersWithGridLines.add(geometry)))
				coverageLayer.setGridLineColor(uniqueColorReleaser.getUniqueColor());
			else
				coverageLayer.setGridLineColor(null);
		}

		// Runs after the coverage layers are updated because it reads the first layer's current
		// geometry.
		updateSketchState();

		TrackLayer.setCurrentTime(trackLayers, selectedTimeStepTime.getTime());

		updateAnimatedWmsLayers();

		// The buffer is marked dirty before repainting so the map is redrawn rather than reused.
		mapBean.setTime(selectedTimeStepTime.getTime());
		mapBean.markDirty();
		mapBean.repaint();
	}

	/**
	 * Assumes animatedWmsLayers has at least as many entries as animatedWmsLayerInfos; each layer
	 * gets both the selected time and the dialog's display time.
	 */
	private void updateAnimatedWmsLayers() {
		for (int i = 0; i < animatedWmsLayerInfos.length; i++) {
			AnimatedWmsLayerInfo layerInfo = animatedWmsLayerInfos[i];
			layerInfo.updateLayer(animatedWmsLayers[i], selectedTimeStepTime.getTime(), timeDialog.getDisplayTime());
		}
	}

	/**
	 * Iterates by the control array and indexes trackLayers with the same index; every track layer
	 * receives the same class breaks.
	 */
	private void updateTrackLayers() {
		assert EventQueue.isDispatchThread();

		for (int i = 0; i < trackLayerTimeSeries.length; i++) {
			TrackLayer trackLayer = trackLayers[i];
			trackLayer.setClassBreaks(classBreaks);
			TrackLayerTimeSeries trackLayerControl = trackLayerTimeSeries[i];
			trackLayerControl.updateLayer(trackLayer);
			trackLayer.setLineColor(trackLayerControl.getLineColor());
			trackLayer.setDisplayCurrentTrackOnly(trackLayerControl.getDisplayCurrentTrackOnly());

			String displayUnit = null;
			if (unitLabelMenuItem.isSelected())
				displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
			boolean onAggregatedTimeStep = ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) >= 1;
			// Labels follow the same unit and aggregation rules as coverage labels, with the
			// environment date format added.
			trackLayer.setLabels(LabelPaintUtils.getLabels(trackLayer, labelDropDownToggleButton.isSelected(),
					valueLabelMenuItem.isSelected(), displayUnit, locationLabelMenuItem.isSelected(), displayOptions,
					regionConfig.getThresholdGroups(), environment.getDateFormat(),
					onAggregatedTimeStep));
		}
	}

	/**
	 * Keeps the sketch only when it still fits the new data: a change of value type always deletes
	 * it, and for grids a geometry type change deletes it unless both old and new are rectangular
	 * grids.
	 */
	private void updateSketchState() {
		assert EventQueue.isDispatchThread();

		Geometry geometry = coverageLayers.length == 0 ? null : coverageLayers[0].getGeometry();
		// When the first layer has no geometry the previous type is kept.
		if (geometry != null) currentGeometryType = geometry.getType();
		boolean isGridCompatible;
		if (timeSeriesValueType == previousTimeSeriesValueType) {
			isGridCompatible = currentGeometryType != null &&
				currentGeometryType.isRectangularGrid() && previousGeometryType != null &&
				previousGeometryType.isRectangularGrid();
			if (timeSeriesValueType == TimeSeriesValueType.GRID) {
				if (currentGeometryType != previousGeometryType && !isGridCompatible)
					sketchLayer.deleteSketch();
			}
		}
		else // object type change: all bets are off!
			sketchLayer.deleteSketch();
		// The current state becomes the baseline for the next call.
		previousTimeSeriesValueType = timeSeriesValueType;
		previousGeometryType = currentGeometryType;
	}

	/**
	 * Sets the selected grid plot.
	 *
	 * @param gridPlotId the id of the grid plot to be selected.
	 */
	public void setSelectedGridPlotById(String gridPlotId) {
		// The field is read once so the null check and the search use the same root.
		DefaultMutableTreeNode rootNode = this.rootNode;
		if (rootNode == null) {
			log.error("No rootNode available");
			return;
		}

		// Finds the tree node whose GridPlot user object has the given id.
		DefaultMutableTreeNode treeNode = JTreeUtils.getNode(rootNode, GridPlot.class, o -> TextUtils.equals(((GridPlot) o).getId(), gridPlotId));
		if (treeNode == null) {
			log.error("Could not find grid plot with id " + gridPlotId + "\n" + displayConfigFile);
			return;
		}

		TreePath path = new TreePath(treeNode.getPath());
		// Selects and reveals the node in the tree, then displays the plot directly and marks the
		// time series dialog as needing refresh.
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
		displayGridPlotForNode(treeNode);
		timeSeriesDialogDirty.set(true);
	}

}
