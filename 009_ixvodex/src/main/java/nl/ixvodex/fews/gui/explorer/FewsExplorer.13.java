/*
 * Turns mouse clicks and rectangle or lasso drags on the Explorer map into location selections,
 * and keeps the location, filter, parameter and qualifier trees in step with them. It exposes the
 * current selection through a live FewsExplorerSelection view and builds time series sets from it.
 * It also checks workflow view permission, and sets panel header titles and split-pane sizes from
 * the explorer configuration. The selection models held in the fields are shared by every method
 * here, and displayTime decides which geometry, relations, attributes and visibility apply. A
 * selection change ends either in afterOnlyLocationSelectionChanged or in updateUI followed by
 * updateFewsExplorerSelection. The Swing handlers assert they run on the event dispatch thread.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.text.DecimalFormat;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PanelHeadersComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main application frame for the Explorer environment.
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

    private static final Logger log = LogManager.getLogger();

    /**
     * Supplies the region config used for click lookups, the segment selection, the session and
     * the rolling barrel run.
     */
    private FewsExplorerEnvironment environment;

    /**
     * While set, the rolling barrel menu action is ignored.
     */
    private final AutoOff disableEvents = new AutoOff();

    // fields that are filled from region and explorer config
    private RegionConfig activeRegionConfig = null;
    /**
     * Source of the panel header labels and panel sizes; the header getters and initPanelSizes
     * dereference it, so it must be set before they run.
     */
    private ExplorerComplexType activeExplorerConfig = null;
    /**
     * Starts as the NONE placeholder, as do the next three models, until configuration fills them.
     */
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;
    /**
     * Its descriptor selection is used by getTaskRunDescriptors, which falls back to the selected
     * what-ifs when it is empty.
     */
    private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

    /**
     * Reused for every mouse move instead of allocating a point; it must be non-null before
     * displayMouseCoordinates runs.
     */
    private EditableGeoPoint editableGeoPoint = null;
    /**
     * Pattern "#0" prints whole numbers only, so 52.37 shows as "52" and 155000.6 as "155001".
     */
    private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");
    private RelativePeriod currentRelativeViewPeriod;
    /**
     * Volatile so that a value written on one thread is seen by readers on other threads; it is
     * returned by getExplorerFiltersTimeSeriesInfos.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * Passed to FewsUtils.getTimeSeriesSets when the active time series sets are built.
     */
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * When true, the location panel header gets the enabled parent and child counts appended.
     */
    private volatile boolean locationHistoryBarVisible = false;
    /**
     * When true, initPanelSizes leaves both split panes as they are.
     */
    protected final boolean docking;

    private JSplitPane rightSplitPane = null;
    private JSplitPane horizontalSplitPane = null;
    private final JScrollPane filterScrollPane = new JScrollPane();
    private final JScrollPane locationScrollPane = new JScrollPane();
    private final JScrollPane parameterScrollPane = new JScrollPane();
    private final JScrollPane qualifierScrollPane = new JScrollPane();
    private final JScrollPane taskRunScrollPane = new JScrollPane();
    /**
     * Registered in disposables, so it is disposed together with the frame.
     */
    final BufferedMapBeanx bufferedMapBean = (BufferedMapBeanx)disposables.add(
        new BufferedMapBeanx());
    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    private JCheckBoxTree qualifierTree = null;
    private FewsMenuBar menuBar;
    private final FewsStatusBar statusBar = new FewsStatusBar(true);
    /**
     * Keyed by ExplorerLocation, so a hit on a symbol maps straight back to its location during
     * clicks and area selections.
     */
    private SymbolLayer<ExplorerLocation> symbolLayer;

    /**
     * Time at which related locations, geo points, visibility and attributes are resolved during
     * map selection.
     */
    private long displayTime;

    /**
     * Handles left clicks only. In polygon selection mode the clicked shape toggles the locations
     * tied to it by a relation, an attribute value or plain containment; otherwise the clicked
     * symbol's location is toggled. Both paths then refresh the location tree and notify the rest
     * of the explorer.
     */
    private void bufferedMapBeanMouseClickedListener(MouseEvent event) {
        assert (ThreadUtils.isEventDispatchThread());
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }

        int x = event.getX();
        int y = event.getY();
        ExplorerLocation disp = null;

        if (bufferedMapBean.isPolygonSelectionMode()) {
            Layer layer = bufferedMapBean.getLayer(x, y);
            if (!(layer instanceof ShapeResourceLayer)) {
                return;
            }
            // Without Ctrl the click replaces the selection; with Ctrl it adds to or toggles
            // within it.
            if (!event.isControlDown()) {
                locations.deselectAll();
            }
            ShapeResourceLayer shapeResourceLayer = (ShapeResourceLayer)layer;
            int shapeIndex = bufferedMapBean.getShapeIndex(shapeResourceLayer, x, y);
            // A non-null id means the map item names a location, and selection then goes through a
            // location relation.
            String shpLocationId = shapeResourceLayer.getSelectByMapItemLocationId(shapeIndex);
            if (shpLocationId != null) {
                // Looked up in the environment's region config, while the relation below comes
                // from activeRegionConfig.
                Location selectedLocation = environment.getRegionConfig().getLocations().get(shpLocationId);
                if (selectedLocation == null) {
                    return;
                }
                String shpLocationRelationId = shapeResourceLayer.getSelectByMapItemLocationRelationId();
                // Without a configured relation the click stops here and no location is toggled.
                if (shpLocationRelationId != null) {
                    LocationRelation locationRelation =
                        activeRegionConfig.getLocations().getRelations().get(shpLocationRelationId);
                    assert locationRelation != null;
                    // Toggles every location whose related location at displayTime is the very
                    // same object as the clicked one.
                    locations.forEach((disp1) -> {
                        ExplorerLocation explorerLocation = (ExplorerLocation)disp1;
                        // select the locations that are related to the clicked map item location
                        if (explorerLocation.getLocation().getRelatedLocation(locationRelation, displayTime) == selectedLocation) {
                            toggleSelected(explorerLocation);
                        }
                    });
                }
            }
            else if (shapeResourceLayer.getSelectByMapItemAttributeDef() != null) {
                // The attribute definitions and the shape's text are compared per location in
                // selectLocationWhenAttributeEqualsText.
                AttributeDef[] attributeDefs = (AttributeDef[])shapeResourceLayer.getSelectByMapItemAttributeDef();
                String equalsText = shapeResourceLayer.getSelectByMapItemAttributeEqualsText(shapeIndex);
                locations.forEach((disp1) -> selectLocationWhenAttributeEqualsText(attributeDefs, equalsText, (ExplorerLocation)disp1));
            } else {
                // Builds the polygon of the clicked shape; validateHoles is given scratch arrays
                // sized to the point count before any containment test.
                LargeGeoMultiPoint points = LargeGeoMultiPoint.create(shapeResourceLayer.getShape(shapeIndex));
                points.validateHoles(new byte[points.getMinByteBufferSize()],
                    new double[points.size()], new double[points.size()], new int[points.size()]);
                locations.forEach((disp1) -> {
                    ExplorerLocation explorerLocation = (ExplorerLocation)disp1;
                    // select the locations that lie within the clicked map item polygon
                    if (points.contains(explorerLocation.getLocation().getGeoPoint(displayTime))) {
                        toggleSelected(explorerLocation);
                    }
                });
            }
        }
        else {
            // An index of -1 means no shape index was found at the pixel, so the symbol layer does
            // its own hit test instead.
            int shapeIndex = bufferedMapBean.getShapeIndex(symbolLayer, x, y);
            ExplorerLocation clicked = (shapeIndex == -1)
                ? symbolLayer.findClickedShapeKey(x, y)
                : symbolLayer.getKey(shapeIndex);

            if (clicked == null) {
                return;
            }

            Location selectedLocation = clicked.getLocation();
            if (!event.isControlDown()) {
                locations.deselectAll();
            }
            // Clicking an already selected location deselects it. disp is only set when selecting,
            // so the tree lead path follows a newly selected location. On a double click, the
            // second event first clears the selection without Ctrl, so the location ends up
            // selected before the double-click tasks run.
            if (locations.getSelection().contains(selectedLocation)) {
                locations.deselect(selectedLocation, locationTree.isCheckBoxesVisible());
            }
            else {
                locations.select(selectedLocation, locationTree.isCheckBoxesVisible());
                disp = locations.find(selectedLocation);
            }

            // The selected segment is only set when a filter is selected.
            Filter firstSelectedFilter = filters.getFirstSelected();
            if (firstSelectedFilter != null) {
                environment.getSegmentSelection().setSelectedSegment(selectedLocation, firstSelectedFilter);
            }
        }

        // Moves the tree lead to the chosen location, pushes the model selection into the tree and
        // notifies listeners of a location-only change.
        locationTree.setLeadSelectionPath(locationTree.getTreePath(disp));
        locationTree.updateSelection();
        afterOnlyLocationSelectionChanged();

        if (event.getClickCount() == 2) {
            menuBar.runDoubleClickTasks();
        }
    }

    /**
     * Flips the selection of a visible location; invisible ones are left as they are. In check box
     * mode the children get the parent's new state instead of each being flipped. For example,
     * selecting an unselected parent whose one child is already selected leaves both selected.
     */
    private void toggleSelected(final ExplorerLocation disp) {
        if (!disp.isVisible()) {
            return;
        }
        boolean selected = !disp.isSelected();
        disp.setSelected(selected);
        if (!locationTree.isCheckBoxesVisible()) {
            return; // Parent/child selection behaviour only applies in check box mode
        }
        disp.getChildLocations().forEach((disp1) -> {
            ((ExplorerLocation)disp1).setSelected(selected);
        });
    }

    private void selectLocationWhenAttributeEqualsText(AttributeDef[] attributeDefs, String equalsText, ExplorerLocation disp) {
        // Locations not visible at displayTime are never toggled by an attribute match.
        if (!disp.getLocation().isVisible(displayTime)) {
            return;
        }
        Attributes attributes = disp.getLocation().getAttributes(displayTime);
        for (AttributeDef attributeDef : attributeDefs) {
            // The first matching attribute definition toggles the location once; further matches
            // are not evaluated.
            if (attributes.isAvailable(attributeDef) && attributes.anyValueEquals(TaskRunDescriptor.NONE, attributeDef, equalsText)) {
                toggleSelected(disp);
                break;
            }
        }
    }

    /**
     * Finishes a rectangle or lasso drag. It selects every location whose symbol lies inside the
     * drawn shape, refreshes the tree, and clears both shapes so a later release cannot select
     * again from a stale shape.
     */
    private void bufferedMapBeanMouseReleasedListener(MouseEvent event) {
        assert (ThreadUtils.isEventDispatchThread());
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }

        Polygon rect = bufferedMapBean.getRectangleSelectionPolygon();
        GeneralPath lasso = bufferedMapBean.getLassoSelectionGeneralPath();
        // A rectangle takes precedence when both a rectangle and a lasso are present.
        Shape path = (rect != null) ? rect : lasso;
        if (path == null) {
            return;
        }

        if (!event.isControlDown()) {
            locations.deselectAll();
        }
        ArrayBuilder<Location> locationBuilder = Location.clasz.newArrayBuilder();
        // Collects the location of each symbol inside the shape, so all hits are selected in one
        // select call.
        symbolLayer.findContainingShapeKeys(path, (disp) -> locationBuilder.add(((ExplorerLocation)disp).getLocation()));
        locations.select(LocationUtils.asList(locationBuilder.build()), locationTree.isCheckBoxesVisible());

        // Without check boxes a selected parent stands for its children, so those children are
        // dropped from the selection.
        if (!locationTree.isCheckBoxesVisible()) {
            locations.deselectChildrenWhenParentIsSelected();
        }
        locationTree.updateSelection();

        bufferedMapBean.setRectangleSelectionPolygon(null);
        bufferedMapBean.setLassoSelectionGeneralPath(null);

        afterOnlyLocationSelectionChanged();
    }

    /**
     * Converts the pixel through the map projection's inverse to latitude and longitude, with
     * height 0, and shows it in the status bar.
     */
    private void displayMouseCoordinates(int x, int y) {
        assert (ThreadUtils.isEventDispatchThread());
        final LatLonPoint latLonPoint = bufferedMapBean.getProjection().inverse(x, y);
        editableGeoPoint.setLatLongZ(latLonPoint.getLatitude(), latLonPoint.getLongitude(), 0d);
        setCoordinatesInStatusBar(editableGeoPoint);
    }

    /** Updates mouse coordinates in the status bar. */
    protected void setCoordinatesInStatusBar(GeoPoint location) {
        // Metric datums show x and y; other datums show latitude, then longitude.
        boolean usingMeters = location.getGeoDatum().isUsingMeters();
        double x = usingMeters ? location.getX() : location.getLatitude();
        double y = usingMeters ? location.getY() : location.getLongitude();
        statusBar.setText(mouseCoordinateDecimalFormat.format(x) + " , " +
            mouseCoordinateDecimalFormat.format(y), "7");
    }

    public ExplorerLocations getExplorerLocations() {
        return locations;
    }

    public ExplorerParameterNode getExplorerParameters() {
        return parameters;
    }

    public ExplorerFilters getExplorerFilters() {
        return filters;
    }

    public TimeSeriesInfos getExplorerFiltersTimeSeriesInfos() {
        return timeSeriesInfos;
    }

    public ExplorerTaskRuns getExplorerTaskRuns() {
        return taskRuns;
    }

    /**
     * Returns a new view on each call. It reads the explorer's fields when its methods are called,
     * so later changes to the selection show through it.
     */
    public FewsExplorerSelection getSelection() {
        return new FewsExplorerSelection() {

            @Override
            public void setSelection(Filters filters, Locations locations, Parameters parameters, Qualifiers qualifiers) {
                // When all four arguments are null, every model is cleared, but the trees are not
                // refreshed and no change is announced.
                if (filters == null && locations == null && parameters == null && qualifiers == null) {
                    FewsExplorer.this.filters.deselectAll();
                    FewsExplorer.this.locations.deselectAll();
                    FewsExplorer.this.parameters.deselectAll();
                    FewsExplorer.this.qualifiers.deselectAll();
                    return;
                }
                if (filters != null) {
                    // A given filter set replaces the filter selection and is applied before
                    // locations are compared, since the locations that apply can depend on it.
                    FewsExplorer.this.filters.deselectAll();
                    FewsExplorer.this.filters.select(filters, false);
                    FewsExplorer.this.filterTree.updateSelection();

                    applyActiveFilter();
                }
                // Only the visible part of the requested locations over the visible location
                // period counts. If it equals the current selection, nothing is changed or
                // announced.
                final boolean locationsChanged = locations != null &&
                    !FewsExplorer.this.locations.getSelection().equals(
                        locations.getVisible(getVisibleLocationPeriod()));
                if (locationsChanged) {
                    FewsExplorer.this.locations.deselectAll();
                    FewsExplorer.this.locations.select(
                        locations.getVisible(getVisibleLocationPeriod()), false);
                    FewsExplorer.this.locationTree.updateSelection();
                }
                final boolean parametersChanged = parameters != null &&
                    !FewsExplorer.this.parameters.getSelection().equals(parameters);
                if (parametersChanged) {
                    FewsExplorer.this.parameters.deselectAll();
                    FewsExplorer.this.parameters.select(parameters);
                    FewsExplorer.this.parameterTree.updateSelection();
                }
                final boolean qualifiersChanged = qualifiers != null &&
                    !FewsExplorer.this.qualifiers.getSelection().equals(qualifiers);
                if (qualifiersChanged) {
                    FewsExplorer.this.qualifiers.deselectAll();
                    FewsExplorer.this.qualifiers.select(qualifiers);
                    FewsExplorer.this.qualifierTree.updateSelection();
                }

                // Returns early when nothing changed, so no map or UI refresh happens.
                if (!locationsChanged && !parametersChanged && !qualifiersChanged && filters == null) {
                    return;
                }

                // When only the location selection changed, only the minimum work is performed
                if (locationsChanged && !parametersChanged && !qualifiersChanged && filters == null) {
                    FewsExplorer.this.bufferedMapBean.markShapeLocationsDirty();
                    afterOnlyLocationSelectionChanged();
                }
                else {
                    // Something else than only the location selection changed.
                    FewsExplorer.this.updateUI();
                    updateFewsExplorerSelection();
                }
            }

            public Filters getFilters() {
                // Includes sub-filters of the selected filters, while getExplicitlySelectedFilters
                // returns only the filters picked directly.
                return FewsExplorer.this.filters.getSelectionIncludingSubFilters();
            }

            @Override
            public Filters getExplicitlySelectedFilters() {
                return FewsExplorer.this.filters.getSelection();
            }

            @Override
            public Parameters getParameters() {
                return FewsExplorer.this.parameters.getSelection();
            }

            @Override
            public Qualifiers getQualifiers() {
                return FewsExplorer.this.qualifiers.getSelection();
            }

            @Override
            public QualifierGroups getSumQualifierGroups() {
                return FewsExplorer.this.qualifiers.getSelectedSummedQualifierGroups();
            }

            @Override
            public Locations getLocations() {
                return FewsExplorer.this.getLocationSelection();
            }

            @Override
            public TaskRunDescriptorSelection getTaskRunDescriptors() {
                TaskRunDescriptorSelection descriptors =
                    FewsExplorer.this.taskRuns.getSelection().getTaskRunDescriptors();
                if (descriptors.isEmpty()) {
                    // If the task run panel selection is empty, use the selected what-ifs instead.
                    return FewsExplorer.this.environment.getSegmentSelection()
                        .getTaskRunDescriptorSelectionForSelectedWhatIfs();
                }
                return descriptors;
            }

            public RelativePeriod getRelativeViewPeriod() {
                return FewsExplorer.this.currentRelativeViewPeriod;
            }

            @Override
            public SystemActivityDescriptor getSystemActivityDescriptor() {
                return FewsExplorer.this.environment.getSession();
            }

            @Override
            public TimeSeriesSets getTimeSeriesSets(boolean activeFiltersOnly, TimeSeriesValueType... valueTypes) {
                return getActiveTimeSeriesSets(activeFiltersOnly, valueTypes);
            }
        };
    }

    @Override
    public BufferedMapBeanx getExplorerMapBean() {
        return bufferedMapBean;
    }

    /**
     * Builds time series sets from the current selection. When activeFiltersOnly is false, an
     * empty parameter or location selection widens to everything visible; when true, the empty
     * selection is passed on unchanged. Qualifiers always include children of selected parent
     * qualifiers.
     */
    private TimeSeriesSets getActiveTimeSeriesSets(boolean activeFiltersOnly, TimeSeriesValueType... valueTypes) {
        Parameters parameters1 = this.parameters.getSelection();
        if (!activeFiltersOnly && parameters1.isEmpty()) {
            parameters1 = this.parameters.getVisible(); // No selected parameters but not restricted to current filter.
        }
        Locations locations1 = getLocationSelection();
        if (!activeFiltersOnly && locations1.isEmpty()) {
            locations1 = this.locations.getVisible();
        }
        Qualifiers qualifiers1 = this.qualifiers.getSelectionIncludingChildrenFromSelectedParents();
        return FewsUtils.getTimeSeriesSets(
            selectedFiltersTimeSeriesInfos,
            this.filters.getSelectionIncludingSubFilters(),
            activeRegionConfig.getFilters(),
            activeRegionConfig.getLocations(),
            locations1,
            parameters1,
            qualifiers1,
            activeFiltersOnly,
            valueTypes);
    }

    /**
     * Returns false without a dialog when the workflow id is unknown. A known workflow whose view
     * permission the user lacks also returns false, and it shows an error dialog and logs the
     * missing permission.
     */
    private boolean userHasViewWorkflowPermission(String workflowId) {
        boolean userHasViewWorkflowPermission = false;
        WorkflowDescriptor workflowDescriptor =
            activeRegionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor != null) {
            String viewPermission = workflowDescriptor.getViewPermission();
            userHasViewWorkflowPermission =
                Permissions.getInstance().hasPermission(viewPermission);
            if (!userHasViewWorkflowPermission) {
                JOptionPane.showMessageDialog(this,
                    "You have insufficient privileges to view a forecast for workflow ID " +
                    workflowId + ".", "Explorer", JOptionPane.ERROR_MESSAGE);
                log.info("User does not have permission " + viewPermission + " for workflowId " + workflowId);
            }
        }
        return userHasViewWorkflowPermission;
    }

    /**
     * Only asks the environment to run the rolling barrel soon, and only while events are not
     * disabled.
     */
    private void rollingBarrelMenuItemActionListener(ActionEvent event) {
        if (disableEvents.isSet()) {
            return;
        }
        environment.runRollingBarrelSoon();
    }

    /**
     * Each header text may be null when no panel header labels are configured.
     */
    private void updatePanelHeaderLabels() {
        SwingUtils.setBorderTitle(filterScrollPane, getFilterPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(locationScrollPane, getLocationPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(parameterScrollPane, getParameterPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(qualifierScrollPane, getQualifierPanelHeaderText(), 3);
        SwingUtils.setBorderTitle(taskRunScrollPane, getTaskRunPanelHeaderText(), 3);
    }

    private String getFilterPanelHeaderText() {
        PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
        return panelHeaderLabels == null ? null : panelHeaderLabels.getFilterPanelHeader();
    }

    private String getParameterPanelHeaderText() {
        PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
        return panelHeaderLabels == null ? null : panelHeaderLabels.getParameterPanelHeader();
    }

    /**
     * Joins up to two parts with a space: the configured header, then the enabled parent and child
     * counts when the history bar is visible. For example, 12 parents and 3 children give "(12+3)"
     * after the header.
     */
    private String getLocationPanelHeaderText() {
        PanelHeadersComplexType panelHeaders = activeExplorerConfig.getPanelHeaderLabels();
        ArrayList<String> parts = new ArrayList<String>(2);
        if (panelHeaders != null && panelHeaders.getLocationPanelHeader() != null) {
            parts.add(panelHeaders.getLocationPanelHeader());
        }
        if (locationHistoryBarVisible) {
            parts.add("(" + locations.getParentEnabledCount() + "+" + locations.getChildEnabledCount() + ")");
        }
        return TextUtils.join(parts, ' ', '\0');
    }

    private String getQualifierPanelHeaderText() {
        PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
        return panelHeaderLabels == null ? null : panelHeaderLabels.getQualifierPanelHeader();
    }

    private String getTaskRunPanelHeaderText() {
        PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
       return panelHeaderLabels == null ? null : panelHeaderLabels.getForecastPanelHeader();
    }


    /**
     * Initializes the division of space across the panels:<br>
     * <li>Corresponding to the panelSizes configuration where present.</li>
     * <li>give space to the logging panel if an error has been logged from within Explorer.</li>
     **/
    private void initPanelSizes() {
        // A docked frame keeps its layout untouched.
        if (docking) {
            return;
        }
        LogEntriesTableLogAppender logEntriesTableLogAppender =
            LogUtils.getAppender(LogEntriesTableLogAppender.class);
        // A missing log appender counts as no error logged.
        boolean errorLogged = logEntriesTableLogAppender != null && logEntriesTableLogAppender.isErrorLogged();
        PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
        // Worked example: a lists size of 30 puts the horizontal divider at 0.3. An unset logging
        // size defaults to 20, which puts the right divider at 1 - 0.2 = 0.8. A logged error
        // forces 80, which gives 0.2. Each resize weight equals its divider location, so extra
        // space is shared in the same proportion.
        if (panelSizes != null && panelSizes.hasListsPanelSize()) {
            horizontalSplitPane.setDividerLocation(panelSizes.getListsPanelSize() / 100d);
            horizontalSplitPane.setResizeWeight(panelSizes.getListsPanelSize() / 100d);
            int logPanelSize = panelSizes.hasLoggingPanelSize() ? panelSizes.getLoggingPanelSize() : 20;
            if (errorLogged) {
                logPanelSize = 80;
            }
            double dividerLocation = 1 - logPanelSize / 100d;
            rightSplitPane.setDividerLocation(dividerLocation);
            rightSplitPane.setResizeWeight(dividerLocation);
        }
        else if (errorLogged) { // No ListsPanelSize configured
            rightSplitPane.setDividerLocation(0.2d);
            rightSplitPane.setResizeWeight(0.2d);
        }
    }

}
