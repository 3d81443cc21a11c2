/*
 * Holds the explorer frame's state: the active region config, the filter, location, parameter and
 * qualifier selection models, and the map and check-box trees that show them. Tool window
 * visibility is changed by casting displays to MyDoggyDisplays and acting on its windows,
 * including the one that hosts dataViewerPanel. A saved selection is built from the current
 * filter, location and parameter models. It is later reapplied by resolving its IDs against the
 * active region config, then refreshing the trees, the map position and the UI. Several fields
 * start as null and must be assigned before the methods that dereference them are called.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.FilterUtils;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.util.ShapeResourceLayerDisplayUtils;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTopToolBar;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
	private RegionConfig activeRegionConfig = null;
	private Displays displays = null;
	private ExplorerPluginLauncher explorerPluginLauncher;
	private FewsMenuBar menuBar;

	private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;
	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;
	private boolean userDashboardAllowed;
	/**
	 * Volatile, so a write on one thread is seen by reads on any other thread.
	 */
	private volatile boolean locationHistoryBarVisible = false;
	private boolean showLocationsOutsideVisibilityPeriod;

	/**
	 * Explorer locations and parameters including UI node data (e.g. currently selected attribute
	 * for a location node, etc)
	 */
	private ExplorerFilters filters = ExplorerFilters.NONE;
	/**
	 * The NONE placeholders let getExplorerTreesMemorySize and the selection code work on empty
	 * models instead of null.
	 */
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;

	// The GUI of the data viewer:
	final BufferedMapBeanx bufferedMapBean = (BufferedMapBeanx) disposables.add(new BufferedMapBeanx());

	private MapBeanToolBar mapToolBar;
	private SymbolLayer<ExplorerLocation> symbolLayer;
	private LayerPanel layerPanel = null;

	// The trees:
	private JPanel dataViewerPanel;
	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;

	/**
	 * Volatile because isLoadingTimeSeriesInfos may be read from a thread other than the one that
	 * sets the flag.
	 */
	private volatile boolean loadingTimeSeriesInfos = false;

	private JDropDownToggleButton labelDropDownToggleButton = null;


	/**
	 * Time for which the locations are shown on the map
	 */
	private long displayTime;


	/**
	 * Qualifier labels are built from the NAME attribute only.
	 */
	private final LabelGenerator qualifierLabelGenerator =
		new LabelGenerator(new AttributeDef[]{ AttributeDef.Predefined.NAME });

	public LabelGenerator getQualifierLabelGenerator(){
		return qualifierLabelGenerator;
	}

	/**
	 * Lets the docking toolbar take the map toolbar off this panel and put it back at NORTH; both
	 * calls return the same mapToolBar.
	 */
	private final class MapPanel extends JPanel implements MyDoggyTopToolBar {
		public JComponent detachTopToolbar() {
			remove(mapToolBar);
			return mapToolBar;
		}

		public JComponent attachTopToolbar() {
			add(mapToolBar, BorderLayout.NORTH);
			return mapToolBar;
		}
	}

	void hideToolWindows() {
		((MyDoggyDisplays) displays).hideAllOpenToolWindows();
	}

	void showToolWindows() {
		((MyDoggyDisplays) displays).showAllHiddenToolWindows();
	}

	void hideDataViewer() {
		// getToolWindow may return null when the panel is not in a tool window; then nothing
		// changes.
		ToolWindow toolWindow = ((MyDoggyDisplays) displays).getToolWindow(dataViewerPanel);
		if (toolWindow != null) {
			toolWindow.setVisible(false);
		}
	}

	void showDataViewer() {
		ToolWindow toolWindow = ((MyDoggyDisplays) displays).getToolWindow(dataViewerPanel);
		if (toolWindow != null) {
			toolWindow.setVisible(true);
		}
	}

	void markTimeSeriesInfosDirty() {
		dirtyTimeSeriesCollector.markAllDirty();
	}

	ExplorerPluginLauncher getExplorerPluginLauncher() {
		return explorerPluginLauncher;
	}

	public RegionConfig getRegionConfig() {
		return activeRegionConfig;
	}

	@Override
	public long getExplorerTreesMemorySize() {
		// Each of the four models reports its own size; a NONE placeholder still takes part in the
		// sum.
		return filters.getMemorySize() + locations.getMemorySize() + parameters.getMemorySize() + qualifiers.getMemorySize();
	}

	/**
	 * Copies filters, then locations, then parameters from the current selections into a new
	 * SavedSelection with the given name.
	 */
	private DataViewerToolBar.SavedSelection getCurrentLocationParameterSelection(final String name) {
		final DataViewerToolBar.SavedSelection s = new DataViewerToolBar.SavedSelection(name);
		final Filters filterSelection = filters.getSelection();
		for (int i = 0, filterSelectionSize = filterSelection.size(); i < filterSelectionSize; i++) {
			final Filter filter = filterSelection.get(i);
			s.addFilter(filter);
		}
		final Locations locationSelection = locations.getSelection();
		for (int i = 0, locationSelectionSize = locationSelection.size(); i < locationSelectionSize; i++) {
			final Location location = locationSelection.get(i);
			s.addLocation(location);
		}
		final Parameters parameterSelection = parameters.getSelection();
		for (int i = 0, parameterSelectionSize = parameterSelection.size(); i < parameterSelectionSize; i++) {
			// Items from the parameter selection are cast to Parameter before they are added.
			final Parameter parameter = (Parameter) parameterSelection.get(i);
			s.addParameter(parameter);
		}
		return s;
	}


	private void applySavedSelection(final DataViewerToolBar.SavedSelection selection) {
		final String[] filterIDs = selection.getFilterIDs();
		// The filter selection is replaced only when the saved selection has filter IDs. With
		// none, the current filters stay, while parameters and locations below are always cleared.
		if(filterIDs.length > 0){
			filters.deselectAll();
			filters.select(FilterUtils.get(activeRegionConfig.getFilters(), filterIDs), false);
			// The filter is applied before locations are selected, so location selection happens
			// under the new filter.
			applyActiveFilter();
		}
		parameters.deselectAll();
		parameters.select(ParameterUtils.get(activeRegionConfig.getParameters(), selection.getParameterIDs()));
		locations.deselectAll();
		// When only selected locations are shown, every location is unhidden first. The hide pass
		// below then works from the new selection, not from what the previous one hid.
		if (locationTreeShowOnlySelectedLocationsMenuItem.isSelected()) {
			locations.forEach(FewsExplorer::showLocation);
		}
		locations.select(LocationUtils.get(activeRegionConfig.getLocations(), selection.getLocationIDs()), false);
		if (locationTreeShowOnlySelectedLocationsMenuItem.isSelected()) {
			// Of the visible locations, those that are neither selected themselves nor have a
			// selected child are hidden.
			locations.forEachWhere(
				ExplorerLocation::isVisible,
				FewsExplorer::hideLocationNotSelectedOrChild
			);
		}
		// The trees read the models, so they are refreshed only after all model changes are done.
		filterTree.updateSelection();
		locationTree.updateSelection();
		parameterTree.updateSelection();
		panToSelection(0);
		updateFewsExplorerSelection();
		updateUI();
	}


	/**
	 * Highlights the shape on the map, and also in the layer panel when one exists.
	 */
	public void highlight(final ShapeResourceLayer shapeResourceLayer, final int idx) {
		ShapeResourceLayerDisplayUtils.highlightShapeOnMap(shapeResourceLayer, idx, bufferedMapBean);
		if (layerPanel != null) {
			layerPanel.setSelectedShapeLayer(shapeResourceLayer, idx);
		}
	}

	public void deleteDashboard(final int idx) {
		menuBar.deleteDashboard(idx);
	}

	void unhideSegmentSelectionMenuItems() {
		menuBar.unhideSegmentSelectionMenuItems();
	}

	boolean isLoadingTimeSeriesInfos() {
		return loadingTimeSeriesInfos;
	}

	boolean isUserDashboardAllowed() {
		return userDashboardAllowed;
	}

	private static void hideLocationNotSelectedOrChild(final ExplorerLocation location) {
		// The hidden flag is persistent, and it is set when neither the location nor any of its
		// children is selected.
		location.setPersistentHidden(!location.isThisOrAnyChildSelected());
	}

	private static void showLocation(final ExplorerLocation location) {
		location.setPersistentHidden(false);
	}
}
