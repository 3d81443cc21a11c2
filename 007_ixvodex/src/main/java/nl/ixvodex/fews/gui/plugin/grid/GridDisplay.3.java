/*
 * Shows coverage and track layers on a map panel and turns what the user sketches on it (points,
 * lines, areas) into time series headers that are handed to a time series dialog. The context
 * menu's items are shown or hidden from the loaded layers and the current sketch, and each menu
 * action works at the screen position kept in mouseX and mouseY. Actions that extract data follow
 * one order: wait for initialization, break time series loading, build and show the headers,
 * resume loading, then ask the launcher for focus only when docked and the action came from a real
 * event. Editing a legend colour rebuilds the coverage layers from the class breaks and marks both
 * dirty flags so the frames and thumbnails are redrawn.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.LatLonPoint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowStateListener;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.libx.openmap.UserDefinedColorSettings;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * Refers to the same Messages instance as GridDisplayUtils, so warning keys resolve
     * identically in both classes.
     */
    static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
    /**
     * Stays null until the menu is built, and updateVisibilityOfContextMenuOptions dereferences it
     * without a check, so the menu must exist before visibility is refreshed.
     */
    private JPopupMenuPlus contextMenu = null;
    private final JSlider aggregationSlider = new JSlider();
    private final ImageCache imageCache = new ImageCache();

    /**
     * May refer to the very same object as arrowClassBreaks; the colour listener relies on that
     * identity to keep the two in step.
     */
    private ClassBreaks classBreaks = null;
    private ClassBreaks arrowClassBreaks = null;
    private final ClassBreaks defaultQualityFlagsClassBreaks = ClassBreaksUtils.createDefaultQualityFlagsClassBreaks();
    private final ClassBreaks defaultModifierFlagsClassBreaks = ClassBreaksUtils.createDefaultModifierFlagsClassBreaks();
    private ClassBreaks defaultThresholdClassBreaks = null;
    /**
     * Appended to "classBreak colors for " to form the user settings subject, both when colours
     * are saved and when deciding whether the reset item is shown.
     */
    private String classBreaksUserSettingsKey = null;

    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    /**
     * NaN until a layer is chosen; once layerReferenceRange is not EMPTY it becomes the z value of
     * every snapped point and is passed on to header creation.
     */
    private float currentLayerReference = Float.NaN;
    /**
     * Compared by reference against FloatRange.EMPTY, so only that exact constant means the data
     * has no layer dimension.
     */
    private FloatRange layerReferenceRange = FloatRange.EMPTY;

    /**
     * These arrays are passed together to CoverageLayerTimeSeries, which reads the layers and
     * their time series side by side.
     */
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    private TrackLayer[] trackLayers = (TrackLayer[]) TrackLayer.clasz.emptyArray();
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private TrackLayerTimeSeries[] trackLayerTimeSeries = (TrackLayerTimeSeries[]) TrackLayerTimeSeries.clasz.emptyArray();
    private RegionConfig regionConfig = null;
    private Box<Long, TaskRunDescriptor> selectedForecast = null;
    private TimeSeriesValueType timeSeriesValueType = null;
    private FewsEnvironment environment = null;
    /**
     * Both flags start true so the first paint loads everything; the colour listener sets them
     * again after class breaks change.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    private final AtomicBoolean uiSpatialThumbnailsDirty = new AtomicBoolean(true);

    /**
     * Screen coordinates of the last context menu position, -1 until set; the point, line and area
     * actions and the tooltip title all start from them.
     */
    private int mouseX = -1;
    private int mouseY = -1;
    private SketchLayer sketchLayer = null;
    private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
    private SetTimesDialog timeDialog = null;
    /**
     * Read once with a default of true; when false, sketching a point does not show its time
     * series at once, and an invalid point gives a dialog instead of a log line.
     */
    private final boolean docking = GlobalProperties.getBoolean("docking", true);

    private JMenuItem drawPointMenuItem = null;
    private JMenuItem showScalarTimeSeriesMenuItem = null;
    private JMenuItem showVerticalProfileMenuItem = null;
    private JMenuItem drawLongitudinalProfileMenuItem = null;
    private JMenuItem showLongitudinalProfileMenuItem = null;
    private JMenuItem showLongitudinalProfileForCoordinatesMenuItem = null;
    private JMenuItem show2DLongitudinalProfileMenuItem = null;
    private JMenuItem show2DLongitudinalProfileForCoordinatesMenuItem = null;
    private JMenuItem drawAreaMenuItem = null;
    private JMenuItem calculateBudgetMenuItem = null;
    private JMenuItem deletePointMenuItem = null;
    private JMenuItem deleteSketchMenuItem = null;
    private JMenuItem loadSketchFromShapeFileMenuItem = null;
    private JMenuItem saveSketchAsShapeFileMenuItem = null;
    private JMenuItem saveContourAsShapeFileMenuItem = null;
    private JMenuItem saveGridLinesAsShapeFileMenuItem = null;
    private JMenuItem saveGridCellPolygonsAsShapeFileMenuItem = null;
    private JMenuItem saveFrameAsAsciiGridMenuItem = null;
    private JMenuItem saveFrameAsEsriShapeFileMenuItem = null;
    private JMenuItem resetUserSettingsMenuItem = null;
    private JMenuItem expandAllMenuItem = null;
    private JMenuItem collapseAllMenuItem = null;
    private JMenuItem expandMenuItem = null;
    private JMenuItem collapseMenuItem = null;
    private JMenuItem rescaleClassBreaksMenuItem = null;
    private JMenuItem backToOriginalClassBreaksMenuItem = null;
    /**
     * Remembers the profile kind of the last request that got past initialization, whether it
     * succeeded or not.
     */
    private TimeSeriesPostProcessingType lastLongitudinalProfileType = TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE;

    /**
     * Edits a legend colour only while no flags type is selected, because the flag class breaks
     * are fixed defaults. The editor returns the same instance when nothing changed, which ends
     * the method early. When classBreaks and arrowClassBreaks are one object, arrowClassBreaks is
     * moved to the new object as well so arrows keep matching the legend. Colours are saved to
     * user settings only when no explicit headers selection is active.
     */
    private void colourChooserMouseClickedListener(MouseEvent event) {
        if (getSelectedFlagsType() != CoverageLayerTimeSeries.FlagsType.NONE) return;
        ClassBreaks updatedClassBreaks = GridDisplayUtils.editClassBreakColorOnMouseEvent(classBreaks, event);
        if (updatedClassBreaks == classBreaks) return;
        if (classBreaks == arrowClassBreaks) arrowClassBreaks = updatedClassBreaks;
        classBreaks = updatedClassBreaks;
        updateClassBreaksInLegend();
        CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, classBreaks, arrowClassBreaks, defaultQualityFlagsClassBreaks, defaultModifierFlagsClassBreaks, defaultThresholdClassBreaks);
        timeSeriesDirty.set(true);
        uiSpatialThumbnailsDirty.set(true);
        if (selectedFewsTimeSeriesHeaders == null) UserDefinedColorSettings.saveToUserSettings("classBreak colors for " + classBreaksUserSettingsKey, classBreaks);
    }

    /**
     * Recomputes every menu item's visibility from the current layers, data and sketch, so it must
     * run after any of those change; sketchLayer must not be null here. For example, polygon
     * layers with a line sketch of type 1 show both longitudinal profile items, and the 2D
     * variants also need a child location in the time series.
     */
    private void updateVisibilityOfContextMenuOptions() {
        boolean hasGridData = CoverageLayerTimeSeries.contains(coverageLayerTimeSeries, TimeSeriesValueType.GRID);
        boolean hasRectangularGrid = CoverageLayer.containsRectangularGrid(coverageLayers);
        boolean hasPoints = CoverageLayer.containsPoints(coverageLayers);
        boolean hasPolygons = CoverageLayer.containsPolygons(coverageLayers);
        boolean hasProfile = CoverageLayer.containsProfile(coverageLayers);
        boolean hasTrack = TrackLayer.hasTrack(trackLayers);
        boolean isAPointSketched = sketchLayer.getGeoPoints() != null;
        // sketch type 1 is a line, 2 is an area
        boolean isALineSketched = !sketchLayer.isGeoMultiPointEmpty() && sketchLayer.getSketchType() == 1;
        boolean isAnAreaSketched = !sketchLayer.isGeoMultiPointEmpty() && sketchLayer.getSketchType() == 2;
        // Area data counts as valid when any one of the mass balance, summation or times-average
        // checks passes.
        boolean isValidAreaData = isSelectedDataValidForAreaMassBalance() || isSelectedDataValidForAreaSummation() || isSelectedDataValidForAreaTimesAverage();
        boolean oneCoverageLayer = coverageLayers.length == 1;
        CoverageLayerTimeSeries.FlagsType flagsType = getSelectedFlagsType();
        contextMenu.get(drawPointMenuItem).setVisible(hasGridData || hasPoints || hasPolygons || hasProfile);
        contextMenu.get(showScalarTimeSeriesMenuItem).setVisible(isAPointSketched || hasTrack);
        contextMenu.get(drawLongitudinalProfileMenuItem).setVisible(hasPolygons);
        contextMenu.get(showVerticalProfileMenuItem).setVisible(CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries));
        contextMenu.get(showLongitudinalProfileMenuItem).setVisible(hasProfile || hasPolygons && isALineSketched);
        contextMenu.get(show2DLongitudinalProfileMenuItem).setVisible((hasProfile || hasPolygons && isALineSketched) && CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries));
        contextMenu.get(showLongitudinalProfileForCoordinatesMenuItem).setVisible((hasProfile || hasPolygons && isALineSketched));
        contextMenu.get(show2DLongitudinalProfileForCoordinatesMenuItem).setVisible((hasProfile || hasPolygons && isALineSketched) && CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries));
        // Area drawing needs exactly one coverage layer, valid area data and a rectangular grid.
        contextMenu.get(drawAreaMenuItem).setVisible(oneCoverageLayer && isValidAreaData && hasRectangularGrid);
        // A budget needs one layer and valid area data, plus either polygon values or a sketched
        // area on a rectangular grid.
        contextMenu.get(calculateBudgetMenuItem).setVisible(oneCoverageLayer && isValidAreaData && (timeSeriesValueType == TimeSeriesValueType.POLYGON || hasRectangularGrid && isAnAreaSketched));
        contextMenu.get(deleteSketchMenuItem).setVisible(!sketchLayer.isGeoMultiPointEmpty());
        contextMenu.get(loadSketchFromShapeFileMenuItem).setVisible(oneCoverageLayer);
        contextMenu.get(saveSketchAsShapeFileMenuItem).setVisible(!sketchLayer.isGeoMultiPointEmpty());
        contextMenu.get(saveFrameAsAsciiGridMenuItem).setVisible(hasGridData && CoverageLayer.isGridGeometryAvailable(coverageLayers));
        contextMenu.get(saveFrameAsEsriShapeFileMenuItem).setVisible(hasPolygons);
        contextMenu.get(saveContourAsShapeFileMenuItem).setVisible(CoverageLayer.isContourAvailable(coverageLayers));
        contextMenu.get(saveGridLinesAsShapeFileMenuItem).setVisible(CoverageLayer.isGridGeometryAvailable(coverageLayers));
        contextMenu.get(saveGridCellPolygonsAsShapeFileMenuItem).setVisible(CoverageLayer.isGridGeometryAvailable(coverageLayers));
        contextMenu.get(deletePointMenuItem).setVisible(sketchLayer.getGeoPoints() != null);
        // Reset is offered only when colours were saved under the same subject used in the colour
        // listener and no flags type is selected.
        contextMenu.get(resetUserSettingsMenuItem).setVisible(UserSettings.subjectExists("classBreak colors for " + classBreaksUserSettingsKey) && flagsType == CoverageLayerTimeSeries.FlagsType.NONE);
        contextMenu.get(rescaleClassBreaksMenuItem).setVisible(flagsType == CoverageLayerTimeSeries.FlagsType.NONE);
        contextMenu.get(backToOriginalClassBreaksMenuItem).setVisible(flagsType == CoverageLayerTimeSeries.FlagsType.NONE);
        // The expand and collapse items stay visible in every state.
        contextMenu.get(expandMenuItem).setVisible(true);
        contextMenu.get(collapseMenuItem).setVisible(true);
        contextMenu.get(expandAllMenuItem).setVisible(true);
        contextMenu.get(collapseAllMenuItem).setVisible(true);
    }

    /**
     * Lets a click on the track jump straight to the clicked value: the x position is turned into
     * a slider value by the BasicSliderUI, so the slider's UI must be a BasicSliderUI. The event
     * is consumed only when the value changed; a release on the current value is left to the
     * default handling.
     */
    private void aggregationSliderMouseReleasedListener(MouseEvent event) {
        BasicSliderUI ui = (BasicSliderUI) aggregationSlider.getUI();
        int value = ui.valueForXPosition(event.getX());
        if (aggregationSlider.getValue() == value) return;
        aggregationSlider.setValue(value);
        event.consume();
    }

    /**
     * Replaces any sketched point with one at the menu position; when docked the series is shown
     * at once, with a null event so no focus request follows.
     */
    private void drawPointActionListener(ActionEvent event) {
        sketchLayer.setGeoPoint(mouseX, mouseY);
        if (!docking) return;
        showScalarTimeSeriesActionListener(null);
    }


    /**
     * Adds a point to those already sketched rather than replacing them, then shows the series the
     * same way as drawing a single point.
     */
    private void addPointActionListener(ActionEvent event) {
        sketchLayer.addGeoPoint(mouseX, mouseY);
        if (!docking) return;
        showScalarTimeSeriesActionListener(null);
    }

    /**
     * Starts editing a sketch of type 1 at the menu position; the profile items become usable once
     * the line has points.
     */
    private void drawLongitudinalProfileActionListener(ActionEvent event) {
        if (sketchLayer != null) sketchLayer.startEditing(1, mouseX, mouseY);
    }

    /**
     * Starts editing a sketch of type 2, which calculateBudget and the budget item look for.
     */
    private void drawAreaActionListener(ActionEvent event) {
        if (sketchLayer != null) sketchLayer.startEditing(2, mouseX, mouseY);
    }

    private void deleteSketchActionListener(ActionEvent event) {
        if (sketchLayer != null) sketchLayer.deleteSketch();
    }

    private void deletePointActionListener(ActionEvent event) {
        if (sketchLayer != null) sketchLayer.deleteGeoPoints();
    }

    /**
     * Loading is suspended while headers are built and resumed afterwards, whatever the outcome;
     * the launcher focus is requested only for a menu click, not for the automatic call after
     * drawing a point.
     */
    private void showScalarTimeSeriesActionListener(ActionEvent event) {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
        breakLoadingTimeSeries();
        boolean success = showScalarTimeSeries(true);
        resumeLoadingTimeSeries();
        if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
    }

    /**
     * Returns false when the coordinate dialog gives no point, leaving the sketch untouched;
     * otherwise all previous points are cleared so exactly the entered point remains.
     */
    private boolean setXYWithInputDialog() {
        Wgs1984Point wgs1984Point = GridDisplayUtils.showCoordinateDialog(this, mapBean.getGeoDatum());
        if (wgs1984Point == null) return false;
        sketchLayer.deleteGeoPoints();
        sketchLayer.setGeoPoint(wgs1984Point);
        return true;
    }

    /**
     * The current multipoint is passed to the dialog as its starting content; on a non-null answer
     * the whole sketch is replaced by the entered line.
     */
    private boolean setProfileWithInputDialog() {
        GeoMultiPoint geoMultiPoint = GridDisplayUtils.showProfilesCoordinatesDialog(this, mapBean.getGeoDatum(), sketchLayer.getGeoMultiPoint());
        if (geoMultiPoint == null) return false;
        sketchLayer.deleteSketch();
        sketchLayer.setMultiLine(geoMultiPoint);
        return true;
    }

    /**
     * The profile kind is stored after the attempt, so it is kept even when nothing could be
     * shown, but not when initialization is abandoned.
     */
    private void showLongitudinalProfileActionListener(ActionEvent event, TimeSeriesPostProcessingType type) {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
        breakLoadingTimeSeries();
        boolean success = showLongitudinalProfile(type);
        resumeLoadingTimeSeries();
        if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
        lastLongitudinalProfileType = type;
    }

    private void showVerticalProfileActionListener(ActionEvent event) {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
        breakLoadingTimeSeries();
        boolean success = showVerticalProfile();
        resumeLoadingTimeSeries();
        if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
    }

    private void calculateBudgetActionListener(ActionEvent event) {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
        breakLoadingTimeSeries();
        boolean success = calculateBudget();
        resumeLoadingTimeSeries();
        if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
    }

    /**
     * Builds headers for a track when one exists, otherwise for the sketched points snapped to the
     * coverage layers, and returns whether a dialog was opened. With no track, a sketched point
     * and at least one of grid data, points, polygons or profile is needed; a track with no sketch
     * still passes and takes precedence.
     */
    private boolean showScalarTimeSeries(boolean warnIfCouldNotShow) {
        boolean hasGridData = CoverageLayerTimeSeries.contains(coverageLayerTimeSeries, TimeSeriesValueType.GRID);
        boolean hasPoints = CoverageLayer.containsPoints(coverageLayers);
        boolean hasPolygons = CoverageLayer.containsPolygons(coverageLayers);
        boolean hasProfile = CoverageLayer.containsProfile(coverageLayers);
        boolean hasTrack = TrackLayer.hasTrack(trackLayers);
        boolean isAPointSketched = sketchLayer != null && sketchLayer.getGeoPoints() != null;
        // Example: no track, one sketched point, only polygon layers gives false || (false ||
        // (false && ...)) = false, so processing continues.
        if (!hasTrack && (!isAPointSketched || !hasGridData && !hasPoints && !hasPolygons && !hasProfile)) return false;
        if (TrackLayer.hasTrack(trackLayers)) {
            FewsTimeSeriesHeaders trackTimeSeriesHeaders = TrackLayerTimeSeries.getHeaders(trackLayerTimeSeries);
            displayTimeSeriesDialog(trackTimeSeriesHeaders, "track");
            return true;
        }
        GeoPoint[] currentSketchedPoints = sketchLayer.getGeoPoints();
        Locations locationsEverAt = CoverageLayerTimeSeries.getAllLocationsEverAt(coverageLayerTimeSeries, coverageLayers, currentSketchedPoints, regionConfig.getLocations(), imageCache);
        // Uses the time dialog's display time and the grid cells average post processing;
        // timeDialog must be set before this runs.
        FewsTimeSeriesHeaders gridTimeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(getTreeSelectionCoverageData(false), getSnappedPoints(coverageLayers, currentSketchedPoints), locationsEverAt, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE, selectedForecast, timeDialog.getDisplayTime(), currentLayerReference);
        // When not docked an empty result is reported in a warning dialog; when docked it only
        // goes to the log, and only if warnIfCouldNotShow is true.
        if (gridTimeSeriesHeaders.isEmpty() && !docking) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidPoint"), MESSAGES.getString("GridDisplayWarningTitle.CannotShowTimeSeries"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (gridTimeSeriesHeaders.isEmpty()) {
            if (warnIfCouldNotShow) log.info("Invalid point selected in spatial display. Cannot show extracted time series in time series display.");
            return false;
        }
        // The title is the tooltip text at the menu position; when the first variant gives null,
        // the variant with true as last argument is tried.
        String title = getToolTip(mouseX, mouseY, " ", false);
        if (title == null) title = getToolTip(mouseX, mouseY, " ", true);
        displayTimeSeriesDialog(gridTimeSeriesHeaders, title);
        return true;
    }

    /**
     * Projects each sketched point from latitude/longitude to screen pixels with the map
     * projection and snaps it to the coverage layers there. If any point falls outside every
     * layer, an empty array is returned for all points, not a partial one. With a layer dimension,
     * each snapped point gets currentLayerReference as z, so e.g. a point at x 10, y 20 becomes x
     * 10, y 20, z of the selected layer.
     */
    private GeoSinglePoint[] getSnappedPoints(CoverageLayer[] coverageLayers, GeoPoint[] currentSketchedPoints) {
        GeoSinglePoint[] result = new GeoSinglePoint[currentSketchedPoints.length];
        for (int i = 0, geoPointsLength = result.length; i < geoPointsLength; i++) {
            Point point = mapBean.getProjection().forward(new LatLonPoint(currentSketchedPoints[i].getLatitude(), currentSketchedPoints[i].getLongitude()));
            GeoPoint snappedPoint = CoverageLayer.getGeoPoint(coverageLayers, point.x, point.y);
            if (snappedPoint == null) return (GeoSinglePoint[]) GeoSinglePoint.clasz.emptyArray();
            if (layerReferenceRange != FloatRange.EMPTY) snappedPoint = snappedPoint.getGeoDatum().createXYZ(snappedPoint.getX(), snappedPoint.getY(), currentLayerReference);
            result[i] = new GeoSinglePoint(snappedPoint);
        }
        return result;
    }

    /**
     * A polygon line must have at least two points and be of sketch type 1; profile layers pass
     * without a sketch check, yet the sketch's multipoint is still read below. The time of the
     * selected time step is used here, not the time dialog's display time.
     */
    private boolean showLongitudinalProfile(TimeSeriesPostProcessingType type) {
        boolean hasPolygons = CoverageLayer.containsPolygons(coverageLayers);
        boolean hasProfile = CoverageLayer.containsProfile(coverageLayers);
        boolean isALineSketched = sketchLayer != null && !sketchLayer.isGeoMultiPointEmpty() && sketchLayer.getGeoMultiPoint().size() >= 2 && sketchLayer.getSketchType() == 1;
        if (!hasProfile && (!hasPolygons || !isALineSketched)) return false;
        CoverageLayerTimeSeries[] treeSelectionCoverageData = getTreeSelectionCoverageData(false);
        GeoMultiPoint geoMultiPoint = sketchLayer.getGeoMultiPoint();
        FewsTimeSeriesHeaders multiPointTimeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(treeSelectionCoverageData, geoMultiPoint, getGridCellResolver(geoMultiPoint), type, selectedForecast, selectedTimeStepTime.getTime(), currentLayerReference);

        // An empty profile always gives a warning dialog, docked or not, unlike the scalar case.
        if (multiPointTimeSeriesHeaders.isEmpty()) {
            JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidProfile"), MESSAGES.getString("GridDisplayWarningTitle.CannotShowLongitudinalProfile"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        String title = MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.LongitudinalProfile");
        displayTimeSeriesDialog(multiPointTimeSeriesHeaders, title);
        return true;
    }

}
