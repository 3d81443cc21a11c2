/*
 * A Swing panel that shows gridded coverage data on a map, next to a data tree, a time navigator
 * toolbar and a class-break legend; this part handles what the user does with a sketched point,
 * line or polygon, plus tree and window events and data-change notifications. For a sketch, the
 * points are snapped or the polygon is checked against a grid, then CoverageLayerTimeSeries builds
 * FewsTimeSeriesHeaders from the tree-selected coverage data, a post-processing type, the selected
 * forecast, a time and the layer reference. displayTimeSeriesDialog sends those headers either to
 * the launcher's docked consumers or to a new standalone frame. The change listeners collect dirty
 * keys in concurrent maps held by atomic references and raise both change flags.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreakLegendBean;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.UserDefinedColorSettings;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.FunctionUtils;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider,
                                                   FewsExplorerSelectionConsumer, ConfigFileConsumer,
                                                   TimeZoneConsumer {

    private static final Logger log = LogManager.getLogger();
    final static Messages MESSAGES = GridDisplayUtils.MESSAGES;

    /**
     * Set to true together with dataStoreChanged by both change listeners below, whether or not
     * any new key was added.
     */
    private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
    private final AtomicBoolean dataStoreChanged = new AtomicBoolean(false);
    /**
     * Used as a concurrent set: key and value are the same group. Holding the map in an
     * AtomicReference lets the whole map be swapped, and the listeners retry their pass until the
     * reference stays stable.
     */
    private final AtomicReference<ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup,
            TimeSeriesGroup> ());
    /**
     * Same swap-and-retry scheme as dirtyTimeSeries, but keyed by each run descriptor's module
     * instance id or prefixed group id.
     */
    private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String, String>>(new ConcurrentHashMap<String, String>());

    private JTree tree = null;
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
    /**
     * Text for the footer of the map.
     */
    private String mapFooterString = " ";
    private final ImageCache imageCache = new ImageCache();
    private final ClassBreakLegendBean legendBean = new ClassBreakLegendBean();
    private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
    /**
     * While set, the tree expand and collapse listeners return at once without touching the tree
     * or the sketch.
     */
    private final AutoOff disableEvents = new AutoOff();
    /**
     * ClassBreaks that is currently selected by user
     */
    private ClassBreaks classBreaks = null;
    /**
     * ClassBreaks restored when the user settings are reset
     */
    private ClassBreaks originalClassBreaks = null;
    /**
     * Appended to "classBreak colors for " to form the key whose stored user colours are cleared
     * on reset.
     */
    private String classBreaksUserSettingsKey = null;
    /**
     * Time selected in the time chooser object
     */
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    /**
     * Layer reference, passed along when time series are obtained from the coverages.
     */
    private float currentLayerReference = Float.NaN;
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    /**
     * All time series.
     */
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
    private RegionConfig regionConfig = null;
    /**
     * Passed to every time-series header request, so all sketch actions read data from the same
     * chosen forecast.
     */
    private Box<Long, TaskRunDescriptor> selectedForecast = null;
    private FewsEnvironment environment = null;
    /**
     * When true, resetting the user settings skips the legend repaint.
     */
    private boolean paintScaleLegend = false;

    /**
     * A layer which holds the last selected geometry on the map.
     */
    private SketchLayer sketchLayer = null;
    /**
     * When set, its name is the first part of the text built by getFileText.
     */
    private GridPlot displayedGridPlot = null;
    /**
     * Holds only standalone frames. Frames that are no longer visible are removed before a new one
     * is added, so the list does not keep closed dialogs.
     */
    private final List<FewsExplorerPluginFrame> timeSeriesDialogs = new ArrayList<FewsExplorerPluginFrame>();
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS;
    private SetTimesDialog timeDialog = null;

    /**
     * Read once from the global properties, defaulting to true; it decides whether time series go
     * to docked consumers or to a new standalone frame.
     */
    private final boolean docking = GlobalProperties.getBoolean("docking", true);
    /**
     * The collapse actions expand this node again, so the first level of the tree stays visible.
     */
    private DefaultMutableTreeNode rootNode = null;
    
    /**
     * Works out the cells and chainage along the polyline once for each coverage layer that has a
     * geometry, and keeps a result only when it has at least two cells. putIfAbsent keeps the
     * first layer's result when several layers share one geometry: if two layers share geometry G
     * and the first yields three cells, the second is ignored. The returned function ignores its
     * point argument and looks up by geometry, returning null for a geometry with no stored
     * result.
     */
    private BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> getGridCellResolver(GeoMultiPoint polyline) {
        HashMap<Geometry, Box<int[], double[]>> resultMap = new HashMap<Geometry, Box<int[], double[]>>();
        for (CoverageLayer coverageLayer : coverageLayers) {
            Geometry geometry = coverageLayer.getGeometry();
            if (geometry != null) {
                Box<int[], double[]> box = coverageLayer.getCellsWithChainageAtLine(polyline);
                if (box.getObject0().length >= 2) {
                    resultMap.putIfAbsent(geometry, box);
                }
            }
        }
        return (Geometry geometry, GeoMultiPoint p) -> {
            return resultMap.get(geometry);      
        };
    }   
    
    /**
     * Returns false with no message unless there is a sketch with points and at least one coverage
     * time series has a child location. After that it asks for VERTICAL_PROFILE headers at the
     * navigator's selected time, warns and returns false when none come back, and otherwise shows
     * them.
     */
    private boolean showVerticalProfile() {
        boolean isAreaSelectedWhereThereAreTwoOrMoreTimeSeries = sketchLayer != null && sketchLayer.getGeoPoints() != null
                && CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries);
        if (!isAreaSelectedWhereThereAreTwoOrMoreTimeSeries) {
            return false;
        }

        long selectedTime = timeNavigatorToolbar.getSelectedTime();
        // With no locations passed, the headers come only from the snapped grid points.
        Locations locations = Location.NONE;

        // make sure grid points are snapped before time series is obtained
        GeoSinglePoint [] geoSinglePoints = GridDisplay.this.getSnappedPoints(coverageLayers, sketchLayer.getGeoPoints());
        FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(
            getTreeSelectionCoverageData(false), geoSinglePoints, locations, TimeSeriesPostProcessingType.VERTICAL_PROFILE,
            this.selectedForecast, selectedTime, currentLayerReference);

        if (timeSeriesHeaders.isEmpty()) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidPoint"), 
                    MESSAGES.getString("GridDisplayWarningTitle.CannotShowTimeSeries"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.VerticalProfile"));
        return true;
    }
    
    /**
     * The polygon is checked against the grid of the layer named "coverage1", so that layer must
     * exist on the map. After that the first check that passes picks the budget type, in the fixed
     * order summation, area times average, then mass balance. Data that meets more than one check
     * gets the earlier type, and data that meets none returns false with no message.
     */
    private boolean calculateBudget() {
        CoverageLayer layer = (CoverageLayer) this.mapBean.getLayer("coverage1");
        Geometry layer1Geometry = layer.getGeometry();
        boolean isValid = GridUtils.isPolygonInsideGrid(sketchLayer.getGeoMultiPoint(), layer1Geometry);
        if (!isValid) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"), 
                MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (this.isSelectedDataValidForAreaSummation()) {
            return showAreaSummation();
        } else if (this.isSelectedDataValidForAreaTimesAverage()) {
            return showAreaTimesAverage();
        } else if (this.isSelectedDataValidForAreaMassBalance()) {
            return showAreaMassBalance();
        }
        return false;
    }
    
    /**
     * The area actions use the time of the selected time step instead of the navigator time used
     * by the point actions, and pass a resolver that always gives null.
     */
    private boolean showAreaSummation() {
        FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(
            getTreeSelectionCoverageData(true), sketchLayer.getGeoMultiPoint(), FunctionUtils.NULL_BI_FUNCTION,
                TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION, selectedForecast,
                selectedTimeStepTime.getTime(), currentLayerReference);

        if (timeSeriesHeaders.isEmpty()) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"), 
                    MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.Budget"));
        return true;
    }
    
    /**
     * Same flow as showAreaSummation; only the post-processing type differs.
     */
    private boolean showAreaTimesAverage() {
        FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(
            getTreeSelectionCoverageData(true), sketchLayer.getGeoMultiPoint(), FunctionUtils.NULL_BI_FUNCTION,
                TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE, selectedForecast, selectedTimeStepTime.getTime(), 
                currentLayerReference);

        if (timeSeriesHeaders.isEmpty()) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"), 
                    MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.Budget"));
        return true;
    }
    
    /**
     * Adds an earlier check: when the "coverage1" grid has no cell indices inside the polygon
     * (null), it shows the empty-area warning and stops before any headers are requested.
     */
    private boolean showAreaMassBalance() {
        CoverageLayer layer = (CoverageLayer) this.mapBean.getLayer("coverage1");
        Geometry layer1Geometry = layer.getGeometry();
        int[] gridCells = GridUtils.getIndicesInsidePolygon(sketchLayer.getGeoMultiPoint(), layer1Geometry);
        if (gridCells == null) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.EmptyArea"), 
                    MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(
            getTreeSelectionCoverageData(true), sketchLayer.getGeoMultiPoint(), FunctionUtils.NULL_BI_FUNCTION,
                TimeSeriesPostProcessingType.AREA_MASS_BALANCE, selectedForecast, selectedTimeStepTime.getTime(), 
                currentLayerReference);

        if (timeSeriesHeaders.isEmpty()) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"), 
                    MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.Budget"));
        return true;
    }

    /**
     * In docking mode the class breaks go to the consumers only for vertical or longitudinal 2D
     * profiles, where they are used to convert fill values; other types get null. The display-time
     * consumers are then moved to the selected time-step time.
     */
    private void displayTimeSeriesDialog(FewsTimeSeriesHeaders timeSeriesHeaders, String dialogTitle) {
        if (docking) {
            TimeSeriesSets timeSeriesSets = timeSeriesHeaders.getTimeSeriesSets();
            boolean convertFillValues = timeSeriesSets.containsPostProcessingType(TimeSeriesPostProcessingType.VERTICAL_PROFILE) 
                || timeSeriesSets.containsPostProcessingType(TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE);
            FewsInstance.getLauncher().updateGridDisplaySelectionConsumers(timeSeriesHeaders,
                    null, timeNavigatorToolbar.getPeriod(), this.timeNavigatorToolbar.getSelectedTime(),
                    null, this.mapBean.getGeoDatum(), convertFillValues ? this.classBreaks : null);
            FewsInstance.getLauncher().updateDisplayTimeConsumers(selectedTimeStepTime.getTime());
        } else {
            displayNonDockedTimeSeriesDialog(timeSeriesHeaders, dialogTitle);
        }
    }

    /**
     * Cursor moves in the new dialog call selectNearestTime on the toolbar, so the map follows the
     * dialog. The display time and the unzoomed relative period come from timeDialog, which must
     * already be set.
     */
    private void displayNonDockedTimeSeriesDialog(FewsTimeSeriesHeaders timeSeriesHeaders, String dialogTitle) {
        TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(dialogTitle);
        timeSeriesDialog.initTimeDialog(this.environment);
        timeSeriesDialog.addCursorTimeChangeListeners(this.timeNavigatorToolbar::selectNearestTime);
        timeSeriesDialog.markAsNonDockableDialog();
        timeSeriesDialog.setSelectedTimeSeriesHeaders(timeSeriesHeaders);
        timeSeriesDialog.setViewMode(this.viewMode);
        timeSeriesDialog.setDisplayTime(this.timeDialog.getDisplayTime());
        timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(timeNavigatorToolbar.getPeriod().toRelativePeriod(this.timeDialog.getDisplayTime()));
        timeSeriesDialog.setTimeNavigatorTime(this.timeNavigatorToolbar.getSelectedTime());
        
        GridDisplayUtils.removeInvisibleTimeSeriesDialogs(this.timeSeriesDialogs);
        FewsExplorerPluginFrame pluginFrame = new FewsExplorerPluginFrame(WindowUtils.getParentFrame((this)), timeSeriesDialog);
        GridDisplayUtils.removeInvisibleTimeSeriesDialogs(this.timeSeriesDialogs);
        try {
            // Any checked failure while starting the frame is rethrown unchecked, so the dialog is
            // not added to the list.
            pluginFrame.run(this.environment, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Time and class breaks are applied only after the frame has run.
        timeSeriesDialog.setTime(this.timeNavigatorToolbar.getSelectedTime());
        timeSeriesDialog.setClassBreaks(this.classBreaks);
        this.timeSeriesDialogs.add(pluginFrame);
    }
    
    /**
     * Joins the non-empty parts with single spaces and replaces characters that are not allowed in
     * file names with '_'. A selected time of Long.MIN_VALUE means no time, so it is left out. For
     * example, plot name "Rain", no time and footer " max " give "Rain max".
     */
    private String getFileText() {
        List<String> list = new ArrayList<>();
        if (this.displayedGridPlot != null) {
            list.add(displayedGridPlot.getName());
        }
        if (timeNavigatorToolbar.getSelectedTime() != Long.MIN_VALUE) {
            list.add(this.environment.getDateFormat().format(timeNavigatorToolbar.getSelectedTime()));
        }
        if (mapFooterString != null && !mapFooterString.trim().isEmpty()) {
            list.add(mapFooterString.trim());
        }
        String text = TextUtils.join(list, ' ', (char)0);
        return FileUtils.replaceInvalidFileNameChars(text, '_');
    }

    /**
     * The assertion states that this reset is for unflagged data only. The current lower bounds
     * are read before classBreaks is replaced, so the user's value range can be put back: current
     * [0, 5, 10] against defaults [0, 2, 4] rescales the restored breaks to the range 0 to 10.
     * Equal bounds, or a null array on either side, skip the rescale.
     */
    private void resetUserSettingsActionListener(ActionEvent e) {
        assert (this.getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE);
        UserDefinedColorSettings.resetUserSettings("classBreak colors for " + classBreaksUserSettingsKey);
        float[] currentLowerBounds = classBreaks.getLowerValues();
        // Runs the second helper on each coverage layer the first helper matches.
        ObjectArrayUtils.forEachWhere(coverageLayers,
                layer -> _lambda$resetUserSettingsActionListener$1(layer),
                layer -> _lambda$resetUserSettingsActionListener$2(layer));
        classBreaks = originalClassBreaks;
        float[] defaultLowerBounds = originalClassBreaks.getLowerValues();
        if (currentLowerBounds != null && defaultLowerBounds != null) {
            if (!FloatArrayUtils.equals(currentLowerBounds, 0, currentLowerBounds.length, defaultLowerBounds, 0, defaultLowerBounds.length)) {
                rescaleClassBreakLowerValues(new FloatRange(currentLowerBounds[0], currentLowerBounds[currentLowerBounds.length - 1]));
            }
        }
        updateUIAfterClassBreakChange();
        if (paintScaleLegend) {
            return;
        }
        this.legendBean.repaint();
    }

    /**
     * Builds time series for the sketched points plus every location that has ever been at those
     * points, using GRID_CELLS_AVERAGE at the navigator's time. The result goes on the explorer
     * clipboard instead of a dialog. With no points, no locations are used; with points,
     * regionConfig must be set.
     */
    private void copyTimeSeriesActionListener(ActionEvent e) {
        GeoSinglePoint[] geoSinglePoints = null;
        GeoPoint[] points = this.sketchLayer.getGeoPoints();
        if (points != null) {
            geoSinglePoints = new GeoSinglePoint[points.length];
            int i = 0, length = points.length;
            while (i < length) {
                geoSinglePoints[i] = new GeoSinglePoint(points[i]);
                i++;
            }
        }
        Locations locations = points == null ? Location.NONE : CoverageLayerTimeSeries.getAllLocationsEverAt(coverageLayerTimeSeries, coverageLayers, points, regionConfig.getLocations(), imageCache);

        long selectedTime = timeNavigatorToolbar.getSelectedTime();
        FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(getTreeSelectionCoverageData(false),
            geoSinglePoints, locations, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE,
            selectedForecast, selectedTime, currentLayerReference);

        if (timeSeriesHeaders.isEmpty()) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidPoint"), 
                MESSAGES.getString("GridDisplayWarningTitle.CannotCopyTimeSeries"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        FewsExplorerClipBoard fewsExplorerClipBoard = this.environment.getFewsExplorerClipBoard();
        // A failure while writing to the clipboard is logged and does not reach the action's
        // caller.
        try {
            fewsExplorerClipBoard.setSelectedTimeSeriesHeader(timeSeriesHeaders);
        } catch (Exception ee) {
            log.error(ee.getMessage(), ee);
        }
    }

    /**
     * Each tree action also deletes the sketched points, because they belong to the selection that
     * was there before the tree changed.
     */
    private void expandAllActionListener(ActionEvent e) {
        if(disableEvents.isSet() ) {
            return;
        }
        JTreeUtils.expandAll(tree);
        if(sketchLayer != null) sketchLayer.deleteGeoPoints();
    }

    private void collapseAllActionListener(ActionEvent e) {
        if(disableEvents.isSet() ) {
            return;
        }
        JTreeUtils.collapseAll(tree);
        // collapseAll also closes the root, so it is expanded again to keep the first level shown.
        tree.expandPath(new TreePath(rootNode));

        if(sketchLayer != null) sketchLayer.deleteGeoPoints();
    }

    private void expandActionListener(ActionEvent e) {
        if(disableEvents.isSet() ) {
            return;
        }
        TreePath[] treePaths = tree.getSelectionPaths();
        // Only the first selected path is expanded; with no selection nothing happens.
        if(treePaths == null || treePaths.length < 1) return;
        JTreeUtils.expand(tree,treePaths[0]);
        if(sketchLayer != null) sketchLayer.deleteGeoPoints();
    }

    private void collapseActionListener(ActionEvent e) {
        if(disableEvents.isSet() ) {
            return;
        }
        TreePath[] treePaths = tree.getSelectionPaths();
        if(treePaths == null || treePaths.length < 1) return;
        JTreeUtils.collapse(tree,treePaths[0]);
        // Collapsing the root itself would hide the whole tree, so it is opened again in that case
        // only.
        if(((TreeNode) treePaths[0].getLastPathComponent()).equals(rootNode)) {
            tree.expandPath(new TreePath(rootNode));
        }

        if(sketchLayer != null) sketchLayer.deleteGeoPoints();
    }

    /**
     * The main window is brought to the front before this display is disposed.
     */
    private void windowClosingListener(WindowEvent e) {
        App.getMainWindow().toFront();
        dispose();
    }

    /**
     * Adds each group to the current dirty map until the map's shallow size reaches 1024 * 1024 =
     * 1,048,576 bytes. From then on the rest of that batch is not added, but the flags are still
     * raised. If another thread swapped the map during the pass, the loop runs again against the
     * new map.
     */
    private void timeSeriesChangeListener(TimeSeriesGroup[] timeSeriesGroups) {

        while (true) {
            ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup> existing = dirtyTimeSeries.get();
            for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
                // This break leaves only the for loop; the reference check below still decides
                // whether to retry.
                if (MemorySizeUtils.getShallowSizeOf(existing) >= 1024 * 1024) break;
                existing.putIfAbsent(timeSeriesGroup, timeSeriesGroup);
            }
            if (existing == dirtyTimeSeries.get()) break;
        }
        timeSeriesChanged.set(true);
        dataStoreChanged.set(true);
    }

    /**
     * Same retry scheme as timeSeriesChangeListener but without a size limit. Descriptors that
     * share an id are stored once.
     */
    private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
        while (true) {
            ConcurrentHashMap<String, String> existing = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();
            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                String forecastId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                existing.putIfAbsent(forecastId, forecastId);
            }
            if (existing == dirtyModuleInstanceIdsOrPrefixedGroupIds.get()) break;
        }
        timeSeriesChanged.set(true);
        dataStoreChanged.set(true);
    }
}
