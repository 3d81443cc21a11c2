/*
 * Provides a Swing panel that shows gridded time series as map coverage layers next to a tree of
 * nodes. A background loop (loadTimeSeriesRunnable) polls every 100 ms and turns change flags into
 * reloads of time series arrays and node icon infos. Swing timer listeners consume UI dirty flags
 * and refresh the tree, map layers, status bar and docked time series dialog. The threads share
 * AtomicBoolean dirty flags and volatile fields, and each consumer clears a flag with getAndSet so
 * that one change is handled once. Mouse listeners on the map, tree and legend panel open the
 * shared context menu, place sketch points or show time series, profile and budget views.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.LatLonPoint;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LayerUtils;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.TileServerLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel
        implements FewsExplorerPlugin,
        WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer,
        TimeZoneConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Volatile because the loader thread reads it; NONE avoids a null check, and
     * containsRunningTaskRuns on it decides whether a refresh may go ahead while a local task is
     * running.
     */
    private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    /**
     * Consumed by the loader loop, which then rebuilds the time series view; dataStoreChanged is
     * instead consumed by the UI timer, which restarts loading.
     */
    private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
    private final AtomicBoolean dataStoreChanged = new AtomicBoolean(false);
    /**
     * The map serves as a concurrent set of groups; the loader swaps in a fresh map with getAndSet
     * and processes the old keys, so new keys can keep arriving while a batch is handled.
     */
    private final AtomicReference<ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>());
    /**
     * Same swap-and-process scheme as dirtyTimeSeries, keyed by module instance id or prefixed
     * group id.
     */
    private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String, String>>(new ConcurrentHashMap<String, String>());

    /**
     * Shown by the status bar as the last refresh time; starts at construction time.
     */
    private long loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();

    private JTree tree = null;
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
    private JPopupMenuPlus contextMenu = null;
    private final ImageCache imageCache = new ImageCache();
    private final JPanel aggregationAndLegendPanel = new JPanel();

    private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
    private TimeSeriesStatusBar statusBar = null;

    /**
     * Set through try-with-resources; while it is set, updateUiTimerActionListener returns at
     * once.
     */
    private final AutoOff disableEvents = new AutoOff();
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    /**
     * Copied from refreshNeeded after each reload, so it is true only when the last reload
     * happened while selected task runs were running.
     */
    private boolean keepSelectionAtLastAvailableTime = false;

    /**
     * NaN until a layer reference is set; passed to getTimeSeriesHeaders when shift-hovering.
     */
    private float currentLayerReference = Float.NaN;
    /**
     * Set by the UI timer when location visibility changes at the display time, consumed by the
     * location visibility timer.
     */
    private final AtomicBoolean locationVisibilityDirty = new AtomicBoolean(false);
    /**
     * Passed together with usedLocationsVisibilities to
     * GridDisplayUtils.isLocationVisibilityChanged.
     */
    private Location[] usedLocations = null;
    private boolean[] usedLocationsVisibilities = null;
    /**
     * Layer arrays start empty rather than null, so the loops and LayerUtils checks work before
     * any layers exist.
     */
    private TileServerLayer[] animatedWmsLayers = TileServerLayer.clasz.emptyArray();
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    private LegendBarLayer legendLayer = null;
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
    private RegionConfig regionConfig = null;
    /**
     * Chosen forecast run; the UI timer replaces it with the last available forecast when it is
     * not among the current ones.
     */
    private Box<Long,TaskRunDescriptor> selectedForecast = null;

    private FewsEnvironment environment = null;
    private String title = null;
    /**
     * These flags start true so the first passes of the loader and UI timer load and paint
     * everything.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    private final AtomicBoolean timeSeriesIconsDirty = new AtomicBoolean(true);
    private final AtomicBoolean uiDirty = new AtomicBoolean(true);
    private final AtomicBoolean uiSpatialThumbnailsDirty = new AtomicBoolean(true);
    private final AtomicBoolean uiIconsDirty = new AtomicBoolean(true);
    /**
     * Starts false; once set, it is consumed only when no loading is pending and every coverage
     * layer is clean.
     */
    private final AtomicBoolean timeSeriesDialogDirty = new AtomicBoolean(false);
    /**
     * Volatile flags written on one thread and read on the other.
     */
    private volatile boolean loadIconsFinished = false;
    private volatile boolean loadingTimeSeries = false;
    private volatile boolean loadTimeSeriesThreadInterrupted = false;

    /** Last mouse position on the map */
    private int mouseX = -1;
    private int mouseY = -1;

    private SketchLayer sketchLayer = null;
    private GridPlot displayedGridPlot = null;

    private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
    private SetTimesDialog timeDialog = null;
    /**
     * Read once at construction, default true; when false, single clicks, shift-hover and the
     * docked dialog refresh do nothing.
     */
    private final boolean docking = GlobalProperties.getBoolean("docking", true);

    private JMenuItem drawPointMenuItem = null;
    private JMenuItem drawLongitudinalProfileMenuItem = null;
    private JMenuItem drawAreaMenuItem = null;
    private JMenuItem expandAllMenuItem = null;
    private JMenuItem collapseAllMenuItem = null;
    private JMenuItem expandMenuItem = null;
    private JMenuItem collapseMenuItem = null;

    /**
     * Remembered so a redraw of the docked dialog repeats the last longitudinal profile type.
     */
    private TimeSeriesPostProcessingType lastLongitudinalProfileType = TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE;

    /**
     * When false, the loader loop returns at its next check and Interruptions end it instead of
     * restarting it.
     */
    private boolean alive = true;
    private List<Node> nodes = new ArrayList<>();

    private void loadTimeSeriesRunnable() {
        final Runs runs = environment.getDataStore().getRuns();
        // Blocks until the runs' initial refresh is done; an Interruption while waiting only ends
        // the method when alive is false, otherwise it waits again.
        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            } catch (Interruption e) {
                if (!alive)
                    return;
            }
        }
        // Passed to ThreadUtils.checkInterrupted on each pass, which returns the value to use for
        // the next check.
        long lastInterruptCheck = Long.MIN_VALUE;
        // Restarts the polling loop after an Interruption as long as alive is true; returns once
        // the inner loop ends.
        while (true) {
            try {
                while (alive) {
                    ThreadUtils.sleep(100L);
                    // A pass is skipped while loading is paused, the panel is hidden, or repair
                    // and defrag is running, so flags stay set until a later pass.
                    if (loadTimeSeriesThreadInterrupted) continue;
                    if (!isShowing()) continue;
                    if (environment.isRepairAndDefragRunning()) continue;

                    // Clears the infos of every node, so all icons are rebuilt.
                    if (timeSeriesIconsDirty.getAndSet(false)) {
                        GridDisplayUtils.clearTimeSeriesInfos(nodes);
                        loadIconsFinished = false;
                    }
                    boolean refreshNeeded = selectedTaskRunDescriptors.containsRunningTaskRuns();
                    // The change is consumed only when no local task runs or a selected task run
                    // is still running; otherwise it waits for a later pass.
                    if ((!environment.isLocalTaskRunning() || refreshNeeded)
                            && timeSeriesChanged.getAndSet(false)) {
                        TimeSeriesView view;
                        try {
                            view = environment.createTimeSeriesView(timeDialog.getDisplayTime());
                        } catch (DataStoreException e) {
                            log.error(e.getMessage(), e);
                            // A failure to create the view skips this pass only; the change stays
                            // pending and is retried on the next pass.
                            timeSeriesChanged.set(true);
                            continue;
                        }

                        Set<TimeSeriesGroup> dirtyTimeSeriesKeys = dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();
                        Set<String> dirtyModuleKeys = dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(new ConcurrentHashMap<String, String>()).keySet();
                        // Arrays are reloaded only when the view reports the displayed sets as
                        // affected, but infos for the dirty keys are cleared either way.
                        if (timeSeriesSets != null && view.isDirty(timeSeriesSets, dirtyTimeSeriesKeys, dirtyModuleKeys))
                            timeSeriesDirty.set(true);
                        GridDisplayUtils.clearTimeSeriesInfos(nodes, dirtyTimeSeriesKeys, dirtyModuleKeys, view);
                        loadIconsFinished = false;
                    }
                    lastInterruptCheck = ThreadUtils.checkInterrupted(lastInterruptCheck);

                    if (timeSeriesDirty.getAndSet(false)) {
                        loadingTimeSeries = true;
                        try {
                            // The database reading mark is paired with its finished call in a
                            // finally, so it is cleared even when loadTimeSeriesArrays throws, and
                            // loadingTimeSeries is reset first.
                            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
                            try {
                                loadTimeSeriesArrays();
                            } finally {
                                loadingTimeSeries = false;
                                environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
                            }
                        } catch (Interruption e) {
                            // After the rethrow, the outer catch restarts the loop, which finds
                            // the flag set and loads again.
                            timeSeriesDirty.set(true); // keep dirty so will be reloaded later
                            throw e;
                        }
                        keepSelectionAtLastAvailableTime = refreshNeeded;
                        uiDirty.set(true);
                    }
                    lastInterruptCheck = ThreadUtils.checkInterrupted(lastInterruptCheck);
                    // Icon work waits while the time navigator is animating.
                    if (timeNavigatorToolbar.isAnimating()) continue;

                    if (!loadIconsFinished) {
                        // after reloading time series the icons need to be repainted
                        uiIconsDirty.set(true);
                    }
                    // Infos and icons are preloaded only while nothing is selected.
                    if (selectedFewsTimeSeriesHeaders == null && !loadIconsFinished) {
                        // preload time series info and icons when no time series are selected
                        try {
                            loadTimeSeriesInfos();
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                        // Set even when loadTimeSeriesInfos threw, so a failed preload is not
                        // repeated until something clears the infos again.
                        loadIconsFinished = true;
                        if (loadIconsFinished)
                            uiIconsDirty.set(true);
                    }
                }
                return;
            } catch (Interruption e) {
                if (!alive)
                    return;
            }
        }
    }

    /**
     * Timer listener that rebuilds the nodes and tree when location visibility changed, then marks
     * time series, icons and UI for a full reload and repaint.
     */
    private void updateLocationVisibilityTimerActionListener(ActionEvent actionEvent) {
        if (!isShowing()) return;
        if (!locationVisibilityDirty.getAndSet(false)) return;
        try {
            createNodes();
        } catch (ValidationException e) {
            // Wrapped because an ActionEvent listener cannot throw the checked
            // ValidationException.
            throw new RuntimeException(e);
        }
        // Keeps disableEvents set while the tree is rebuilt, so the UI timer listener skips its
        // ticks in the meantime.
        try (AutoOff ignored = disableEvents.set()) {
            updateTree();
        }
        timeSeriesDirty.set(true);
        timeSeriesIconsDirty.set(true);

        uiDirty.set(true);
        uiIconsDirty.set(true);
    }

    private void updateMouseCursor() {
        // && binds tighter than ||, so layer loading counts as busy only when not animating; for
        // example, while animating with layers still loading and no time series load, the cursor
        // stays normal.
        final boolean busy = (timeSeriesDirty.get() || loadingTimeSeries ||
                !timeNavigatorToolbar.isAnimating() && (
                        LayerUtils.isUpdateCacheOrLoadRequired(coverageLayers) ||
                        LayerUtils.isUpdateCacheOrLoadRequired(animatedWmsLayers)));
        final Cursor cursor = busy ? Cursors.ARROW_WAIT : Cursor.getDefaultCursor();
        // Returns when the cursor is unchanged, so coverages are cleared and the loading tag
        // toggled only when busy state changes.
        if (getCursor() == cursor) return;
        if (timeSeriesDirty.get() || loadingTimeSeries) CoverageLayer.clearCoverages(coverageLayers);
        mapBean.setLoadingTagVisible(busy);
        setCursor(cursor);
    }

    /**
     * UI timer listener; everything after the display-time check runs only when uiDirty was set.
     */
    private void updateUiTimerActionListener(ActionEvent actionEvent) {
        if (disableEvents.isSet()) return;
        if (!isShowing()) return;
        updateMouseCursor();
        // The docked dialog is refreshed only when no UI refresh is pending.
        if (!uiDirty.get()) updateTimeSeriesDialog();
        // A data store change restarts loading only when no local task is running and no load is
        // in progress; otherwise the flag stays set for a later tick.
        if (!environment.isLocalTaskRunning() && !loadingTimeSeries) {
            if (dataStoreChanged.getAndSet(false)) {
                // restart the load time series process
                breakLoadingTimeSeries();
                resumeLoadingTimeSeries();
            }
        }
        if (uiIconsDirty.getAndSet(false)) tree.repaint();

        // The non-short-circuit | makes both updates run every tick; with || a changed display
        // time would skip updating the relative period.
        if (timeDialog.updateDisplayTime(environment.getSystemTime()) |
                timeDialog.updateRelativePeriod(displayOptions.getViewPeriod())) {
            timeSeriesIconsDirty.set(true);
            timeSeriesDirty.set(true);
            selectedTimeStepTime.setTime(timeDialog.getDisplayTime());
            GridDisplayUtils.clearTimeSeriesInfos(nodes);
            loadIconsFinished = false;
            if (GridDisplayUtils.isLocationVisibilityChanged(usedLocations, usedLocationsVisibilities,
                    timeDialog.getDisplayTime()))
                locationVisibilityDirty.set(true);

            statusBar.setDisplayTime(timeDialog.getDisplayTime());
        }
        if (!uiDirty.getAndSet(false)) return;

        statusBar.setLastRefreshTime(loadTimeSeriesInfoFinishedTime);
        Box<Long,TaskRunDescriptor>[] runKeys = CoverageLayerTimeSeries.getForecasts(coverageLayerTimeSeries);
        // For runKeys [A, B, C] with the selection missing or null, C becomes the selected
        // forecast; an empty array keeps the old selection.
        if (runKeys.length > 0 && !ObjectArrayUtils.contains(runKeys, selectedForecast)) {
            selectedForecast = runKeys[runKeys.length - 1];
        }

        if (uiSpatialThumbnailsDirty.getAndSet(false)) updateSpatialThumbnails();
        updateTimeNavigator();
        if (displayedGridPlot != null) updateAggregation(displayedGridPlot);
        updateLayerReference();
        loadCurrentTimeStep();
        updateTrackLayers();
        updateMapFooter();
        updateTimeLabelsLayer();
        updateCommentLayer();
        updateMouseCursor();
        updateLabelButtons();
        // Legend class breaks and the split pane divider are updated only when a flags type is
        // selected.
        if (getSelectedFlagsType() != CoverageLayerTimeSeries.FlagsType.NONE){
            updateClassBreaksInLegend();
            updateVerticalSplitPaneDividerLocation();
        }
        repaint();
    }

    private void updateTimeSeriesDialog() {
        // The dialog waits while data is loading or pending, or any coverage layer is dirty, so it
        // never shows half-loaded values.
        if (!docking || loadingTimeSeries || timeSeriesDirty.get() || coverageLayers == null)
            return;
        for (CoverageLayer layer : coverageLayers)
            if (layer.isDirty()) return;
        if (timeSeriesDialogDirty.getAndSet(false)) {
            // A placed point outside editing mode gives a scalar series; a multi-point sketch in
            // editing mode with sketch type 1 gives a longitudinal profile.
            if (!sketchLayer.isEditingMode() && !sketchLayer.isGeoPointsEmpty()) {
                showScalarTimeSeries(false);
            } else if (sketchLayer.isEditingMode() && !sketchLayer.isGeoMultiPointEmpty()) {
                if (sketchLayer.getSketchType() == 1) {
                    showLongitudinalProfileActionListener(null, lastLongitudinalProfileType); // xxx can null be avoided?
                }
            }
        }
    }

    /**
     * A change in visible layers refreshes the spatial thumbnails and the UI on the next timer
     * tick.
     */
    private void mapBeanVisibleLayersChangedListener(BufferedMapBeanx mapBean) {
        uiSpatialThumbnailsDirty.set(true);
        uiDirty.set(true);
    }

    /**
     * Branch order matters: a double click on the legend rescales class breaks before the
     * right-button and other double-click cases are checked.
     */
    private void mapBeanMouseClickedListener(MouseEvent e) {
        if (e.getClickCount() == 2 && legendLayer != null && legendLayer.clickedAtLegend(e)) {
            rescaleClassBreakLowerValuesActionListener(null);
        } else if (SwingUtilities.isRightMouseButton(e)) {
            updateVisibilityOfContextMenuOptions();
            // On the map the tree expand and collapse items are hidden.
            contextMenu.get(expandMenuItem).setVisible(false);
            contextMenu.get(collapseMenuItem).setVisible(false);
            contextMenu.get(expandAllMenuItem).setVisible(false);
            contextMenu.get(collapseAllMenuItem).setVisible(false);
            contextMenu.show(mapBean, e.getX(), e.getY());
        } else if (e.getClickCount() == 1 && docking) {
            if (!sketchLayer.isEditingMode())
                showScalarTimeSeriesActionListener(null);
            else if (sketchLayer.getSketchType() == 1)
                showLongitudinalProfileActionListener(null, lastLongitudinalProfileType); // xxx can null be avoided?
        } else if (e.getClickCount() == 2 && !sketchLayer.isEditingMode()) {
            // Stores the click position and places the sketch point there before the time series
            // view is opened.
            mouseX = e.getX();
            mouseY = e.getY();
            sketchLayer.setGeoPoint(mouseX, mouseY);
            // Control alone, without shift or alt, opens the vertical profile; any other modifier
            // combination opens the scalar time series.
            if (e.isControlDown() && !e.isShiftDown() && !e.isAltDown())
                showVerticalProfileActionListener(null);
            else
                showScalarTimeSeriesActionListener(null);
            if (docking) FewsInstance.getLauncher().requestFocusUnlockedTSD();
        } else if (e.getClickCount() == 2) {
            // In editing mode a double click finishes the sketch; sketch type 2 then starts a
            // budget calculation.
            sketchLayer.finalizeEditing();
            if (sketchLayer.getSketchType() == 2)
                calculateBudgetActionListener(null);
        }
    }

    private void mapBeanMouseMovedListener(MouseEvent e) {
        // Save mouse position
        mouseX = e.getX();
        mouseY = e.getY();
        if (timeNavigatorToolbar.isRecording()) return; // XXX todo: support hover tooltips
        // With shift held and docking on, hovering shows the grid cell average series at the mouse
        // point in the docked dialog, using the selected forecast and display time.
        if (e.isShiftDown() && docking){
            // This local array from the tree selection shadows the field; locations are looked up
            // with the field, headers are built with the tree selection.
            CoverageLayerTimeSeries[] coverageLayerTimeSeries = getTreeSelectionCoverageData(false);
            LatLonPoint latLon = mapBean.getProjection().inverse(e.getX(), e.getY());
            final GeoPoint[] gp = new GeoPoint[]{GeoDatum.WGS_1984.createLatLongZ(latLon.getLatitude(), latLon.getLongitude(), 0)};
            Locations locations = CoverageLayerTimeSeries.getAllLocationsEverAt(this.coverageLayerTimeSeries, coverageLayers, gp, regionConfig.getLocations(), imageCache);
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(coverageLayerTimeSeries, getSnappedPoints(coverageLayers, gp),
                    locations, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE, selectedForecast, timeDialog.getDisplayTime(), currentLayerReference);
            if (!fewsTimeSeriesHeaders.isEmpty())
                displayTimeSeriesDialog(fewsTimeSeriesHeaders, title);
        }
        // Generate a tooltip for the map bean
        displayMouseCoordinates(mouseX, mouseY);
        // The tooltip falls back from the map's default text to getToolTip with false and then
        // with true; text with a newline is turned into multi-line HTML.
        String toolTipText = mapBean.getDefaultToolTipText(e);
        if (toolTipText == null) toolTipText = getToolTip(e.getX(), e.getY(), "\n", false);
        if (toolTipText == null) toolTipText = getToolTip(e.getX(), e.getY(), "\n", true);
        if (toolTipText != null && toolTipText.indexOf('\n') != -1)
            toolTipText = HtmlUtils.getMultiLineHtmlText(toolTipText);
        mapBean.setToolTipText(toolTipText);
        // Marks the map dirty before repainting so the updated coordinates and tooltip are drawn.
        mapBean.markDirty();
        mapBean.repaint();
    }

    private void treeMouseClickedListener(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            updateVisibilityOfContextMenuOptions();
            // On the tree the draw items are hidden, since they act on map positions.
            contextMenu.get(drawPointMenuItem).setVisible(false);
            contextMenu.get(drawLongitudinalProfileMenuItem).setVisible(false);
            contextMenu.get(drawAreaMenuItem).setVisible(false);
            contextMenu.show(tree, e.getX(), e.getY());
        }
    }

    private void aggregationAndLegendPanelMouseClickedListener(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            updateVisibilityOfContextMenuOptions();
            // On the legend panel both the draw items and the tree expand and collapse items are
            // hidden.
            contextMenu.get(drawPointMenuItem).setVisible(false);
            contextMenu.get(drawLongitudinalProfileMenuItem).setVisible(false);
            contextMenu.get(drawAreaMenuItem).setVisible(false);
            contextMenu.get(expandMenuItem).setVisible(false);
            contextMenu.get(collapseMenuItem).setVisible(false);
            contextMenu.get(expandAllMenuItem).setVisible(false);
            contextMenu.get(collapseAllMenuItem).setVisible(false);
            contextMenu.show(aggregationAndLegendPanel, e.getX(), e.getY());
        }
    }
}
