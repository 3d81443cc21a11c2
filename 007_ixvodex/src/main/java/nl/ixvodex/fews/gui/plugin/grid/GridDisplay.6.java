/*
 * Swing panel that shows configured grid plots on a map, with controls for aggregation step,
 * moving aggregation, ignoring missing values, last value and a vertical layer reference. Most
 * control handlers store the new setting in a current* field, then call breakLoadingTimeSeries,
 * set timeSeriesDirty and call resumeLoadingTimeSeries, so the next load uses the new setting.
 * Selecting a tree node whose user object is a GridPlot switches the plot and may zoom the map to
 * an extent. Tooltip text comes from getToolTip, which checks track layers first and then the
 * coverage layers, formatting a cell per value type. coverageLayers and coverageLayerTimeSeries
 * are parallel arrays, and the same index pairs a layer with its series.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.LatLonPoint;
import java.awt.event.ActionEvent;
import java.awt.event.WindowStateListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LabelPaintUtils;
import nl.ixvodex.libx.openmap.QuadtreeWaterLevelsLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Package-visible and shared with GridDisplayUtils, so message keys resolve from one bundle
     * for the panel and its helpers.
     */
    static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

    /**
     * Passed to LabelPaintUtils whenever a tooltip value is formatted, so it controls how those
     * numbers are rendered.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private JTree tree = null;
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
    private final JLabel aggregationTimeSpanLabel = new JLabel();
    private final JCheckBox movingAggregationCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.moving"));
    private final JCheckBox ignoreMissingsCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.ignoreMissings"));
    private final JCheckBox lastValueCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.lastValue"));
    private boolean currentUseLastValue = false;
    private final JSlider aggregationSlider = new JSlider();
    private final JLabel layerReferenceLabel = new JLabel();

    /**
     * Its integer position is read as a fraction of 10000 of layerReferenceRange, so the slider is
     * expected to run from 0 to 10000.
     */
    private final JSlider layerReferenceSlider = new JSlider(JSlider.VERTICAL);
    private TimeSeriesStatusBar statusBar = null;
    /**
     * While set, the guarded listeners return at once, so programmatic changes to the controls do
     * not start a reload.
     */
    private final AutoOff disableEvents = new AutoOff();
    private GridDisplayComplexType config = null;
    /**
     * Indexed directly by aggregationSlider's value; in the tooltip, a current step at index 1 or
     * higher marks values as aggregated.
     */
    private TimeStep[] aggregationTimeSteps = (TimeStep[]) TimeStep.clasz.emptyArray();
    private TimeStep currentAggregationTimeStep = null;
    private boolean currentIgnoreMissings = false;
    private boolean currentMovingAggregation = false;
    /**
     * Supplies the time at which getValue reads values from the coverage arrays when flags are
     * shown.
     */
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    /**
     * Starts as NaN, and NaN never compares equal, so the first slider event always gets past the
     * unchanged check in the listener.
     */
    private float currentLayerReference = Float.NaN;
    private FloatRange layerReferenceRange = FloatRange.EMPTY;
    /**
     * Chooses between a parameter group's display unit and its plain unit everywhere a unit is
     * printed.
     */
    private boolean displayUnitsUsed = false;

    /**
     * Same length and order as coverageLayerTimeSeries; getToolTip pairs coverageLayers[i] with
     * coverageLayerTimeSeries[i].
     */
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    private TrackLayer[] trackLayers = (TrackLayer[]) TrackLayer.clasz.emptyArray();
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private RegionConfig regionConfig = null;
    /**
     * Passed to getCoverageArrays to select which forecast's arrays are read for values and
     * modifier headers.
     */
    private Box<Long, TaskRunDescriptor> selectedForecast = null;
    private ParameterGroup currentParameterGroup = null;
    /**
     * Receives map-projection coordinates for the mouse and the copied cell center; its x and y
     * are what get printed.
     */
    private EditableGeoPoint editableMapBeanGeoPoint = null;
    /**
     * Reused between calls and recreated only when the geometry's geo datum differs from its own.
     */
    private EditableGeoPoint editableCoverageGeoPoint = null;
    private FewsEnvironment environment = null;

    /**
     * Set back to true by every control handler between break and resume, marking the loaded
     * series as stale.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    /**
     * Raised when the tree selection changes.
     */
    private final AtomicBoolean timeSeriesDialogDirty = new AtomicBoolean(false);
    private SketchLayer sketchLayer = null;
    private GridPlot displayedGridPlot = null;

    /**
     * Cell center x and y are printed with no decimals and z with three, so 1234.56 prints as
     * 1235.
     */
    private final DecimalFormat xyCoordinateDecimalFormat = new DecimalFormat("0");
    private final DecimalFormat zCoordinateDecimalFormat = new DecimalFormat("0.000");
    /**
     * Modifier lines appear in a tooltip only while this item is both enabled and selected.
     */
    private JMenuItem modifierFlagsMenuItem = null;
    /**
     * When selected, each layer reference change also refreshes the spatial thumbnails.
     */
    private JToggleButton spatialThumbnailsToggleButton = null;
    private ConfigFile displayConfigFile = null;

    /**
     * The choice is saved in UserSettings under SpatialDisplay, and loading is broken before the
     * flag is marked dirty, so an ongoing load does not finish on the old setting.
     */
    private void movingCheckBoxActionListener(ActionEvent e) {
        if (disableEvents.isSet()) return;
        currentMovingAggregation = movingAggregationCheckBox.isSelected();
        UserSettings.setBoolean("SpatialDisplay", "movingAggregation", currentMovingAggregation);
        breakLoadingTimeSeries();
        timeSeriesDirty.set(true);
        resumeLoadingTimeSeries();
    }

    /**
     * Unlike the other two check boxes, this setting is not written to UserSettings, so it lasts
     * only for the panel's lifetime.
     */
    private void ignoreMissingsCheckBoxActionListener(ActionEvent e) {
        currentIgnoreMissings = ignoreMissingsCheckBox.isSelected();
        breakLoadingTimeSeries();
        timeSeriesDirty.set(true);
        resumeLoadingTimeSeries();
    }

    /**
     * Saved under SpatialDisplay as lastValueCheckBox, then the series are marked stale between
     * break and resume.
     */
    private void lastValueCheckBoxActionListener(ActionEvent e) {
        currentUseLastValue = lastValueCheckBox.isSelected();
        UserSettings.setBoolean("SpatialDisplay", "lastValueCheckBox", currentUseLastValue);
        breakLoadingTimeSeries();
        timeSeriesDirty.set(true);
        resumeLoadingTimeSeries();
    }

    /**
     * The time steps are compared by reference, so a slider move that lands on the same step
     * object returns without reloading or relabeling.
     */
    private void aggregationSliderChangeListener(ChangeEvent e) {
        if (disableEvents.isSet()) return;
        TimeStep timeStep = aggregationTimeSteps[aggregationSlider.getValue()];
        if (timeStep == currentAggregationTimeStep) return;
        currentAggregationTimeStep = timeStep;
        breakLoadingTimeSeries();
        aggregationTimeSpanLabel.setText(GridDisplayUtils.getAggregationLabelText(currentAggregationTimeStep));
        timeSeriesDirty.set(true);
        resumeLoadingTimeSeries();
    }

    /**
     * Maps slider position 0 to 10000 linearly onto the range; with range 2 to 12 and position
     * 2500, the value is 2 + 10 * 2500 / 10000 = 4.5.
     */
    private void layerReferenceSliderChangeListener(ChangeEvent e) {
        if (disableEvents.isSet()) return;
        final float layerReference;
        // The top position takes the upper bound directly, so float arithmetic cannot leave it
        // slightly below the range's end.
        if (layerReferenceSlider.getValue() == 10000) layerReference = layerReferenceRange.getUpperValue();
        else
            layerReference = (float) (layerReferenceRange.getLowerValue() + layerReferenceRange.getExtent() * layerReferenceSlider.getValue() / 10000.0);
        if (currentLayerReference == layerReference) return;
        currentLayerReference = layerReference;
        // The new reference is pushed into every series, and value buffers are marked dirty before
        // the map repaints, so cells are recomputed for the new layer.
        CoverageLayerTimeSeries.updateLayerReference(coverageLayerTimeSeries, layerReference);
        ObjectArrayUtils.forEach(coverageLayers, CoverageLayer::markValueBufferDirty);
        mapBean.markDirty();
        mapBean.repaint();
        if (spatialThumbnailsToggleButton.isSelected()) updateSpatialThumbnails();
        updateLayerReferenceLabel();
    }

    /**
     * Formats the current reference with at most three fraction digits, followed by the unit of
     * the reference parameter's group.
     */
    private void updateLayerReferenceLabel() {
        Parameter layerReferenceParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(coverageLayerTimeSeries);
        int maxFractionDigitCount = Math.min(3, layerReferenceParameter.getDisplayFractionDigitCount(3));
        ParameterGroup parameterGroup = layerReferenceParameter.getGroup();
        String displayUnit = displayUnitsUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
        layerReferenceLabel.setText(TextUtils.format(currentLayerReference, TextUtils.getDecimalSeparator(), maxFractionDigitCount, maxFractionDigitCount, new char[20]) + " " + displayUnit);
    }

    /**
     * Called when the user changes the datum in the status bar; it has no body, so such a change
     * has no effect on the map here.
     */
    private void statusBarDatumListener(ActionEvent e) {
        // execute when datum changed by user
    }

    /**
     * Resume sits in finally, so loading restarts even when there is no selection path or the plot
     * change throws.
     */
    private void treeSelectionListener(TreeSelectionEvent e) {
        if (disableEvents.isSet()) return;
        breakLoadingTimeSeries();
        try {
            TreePath path = tree.getSelectionPath();
            if (path == null) return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            displayGridPlotForNode(node);
            updateMapExtent(node);
            timeSeriesDialogDirty.set(true);
        } finally {
            resumeLoadingTimeSeries();
        }
    }

    /**
     * Uses the plot's own map extent id; without one, it takes the id from the active defaults
     * that have an extent id, if any exist.
     */
    private void updateMapExtent(DefaultMutableTreeNode node) {
        if (!(node.getUserObject() instanceof GridPlot)) return;
        GridPlot gridPlot = (GridPlot) node.getUserObject();
        String mapExtentId = gridPlot.castor.getMapExtentId();
        if (mapExtentId == null) {
            GridDisplayDefaultsComplexType defaultsComplexType = GridDisplayUtils.getActiveDefaults(config, gridPlot, item -> item.getMapExtentId() != null);
            if (defaultsComplexType == null) return;
            mapExtentId = defaultsComplexType.getMapExtentId();
        }
        int extentIndex = mapBean.getExtentIndex(mapExtentId);
        // An id the map bean does not know, or the extent already shown, leaves the zoom
        // unchanged.
        if (extentIndex == -1) return;
        if (mapBean.getCurrentZoomExtendIndex() == extentIndex) return;
        mapBean.zoomToExtent(extentIndex);
    }

    /**
     * Non-plot nodes are ignored; a config validation error is shown in a dialog and logged with
     * the config file, and the divider is updated in either case.
     */
    private void displayGridPlotForNode(DefaultMutableTreeNode node) {
        if (!(node.getUserObject() instanceof GridPlot)) return;
        GridPlot gridPlot = (GridPlot) node.getUserObject();
        displayedGridPlot = gridPlot;
        try {
            changePlot(gridPlot);
        } catch (ValidationException e) {
            JOptionPane.showMessageDialog(null, MESSAGES.getString("GridDisplay.4") + " " + ExceptionUtils.getMessage(e));
            log.error("Config.Error " + e.getMessage() + "\n" + displayConfigFile, e);
        }
        updateVerticalSplitPaneDividerLocation();
    }

    /**
     * The first track layer with a point under the pixel returns that point's time and formatted
     * value. When not requested on a point, a NaN value is skipped so later layers can answer.
     * Coverage layers are then tried from the last index to the first, and the first non-null text
     * wins.
     */
    private String getToolTip(int pixelX, int pixelY, String lineSeparatorAsHtml, boolean isRequestedOnPoint) {
        for (TrackLayer trackLayer : trackLayers) {
            int pointIndex = trackLayer.getPointIndexAt(pixelX, pixelY);
            if (pointIndex == -1) continue;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) trackLayer.getValueSeries().getHeader();
            float value = trackLayer.getValue(pointIndex);
            if (!isRequestedOnPoint && Float.isNaN(value)) continue;

            String displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
            boolean avg = ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) >= 1;
            long time = trackLayer.getTime(pointIndex);
            return environment.getDateFormat().format(new Date(time)) + ' ' + LabelPaintUtils.formatValue(header, value, displayUnit, header.getAggregationMillis(),
                    displayOptions, regionConfig.getThresholdGroups(), avg, time);
        }

        for (int i = coverageLayers.length - 1; i >= 0; i--) {
            String info = getGridCellInfo(pixelX, pixelY, lineSeparatorAsHtml, coverageLayers[i], coverageLayerTimeSeries[i], isRequestedOnPoint);
            if (info != null) return info;
        }

        return null;
    }

    /**
     * Returns null when no cell is under the pixel, or when its value is NaN and the request is
     * not on a point. The text is the value and unit, plus a rounded angle when one exists, for
     * example 44.6 becomes 45 deg. The rest depends on the value type: a location name, a cell
     * center with row and column, or a profile label.
     */
    private String getGridCellInfo(int pixelX, int pixelY, String lineSeparatorAsHtml, CoverageLayer coverageLayer, CoverageLayerTimeSeries coverageLayerTimeSeries, boolean isRequestedOnPoint) {
        int cellIndex = coverageLayer.getCellIndexAtXY(pixelX, pixelY);
        if (cellIndex == -1) return null;

        float value = getValue(coverageLayer, coverageLayerTimeSeries, pixelX, pixelY);
        if (!isRequestedOnPoint && Float.isNaN(value)) return null;

        DecimalFormat decimalFormat = LabelPaintUtils.createDecimalFormat(coverageLayerTimeSeries.getValueOrUTimeSeriesSets().get(0), displayOptions, true);
        String displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
        // Subgrid velocity layers are always labeled in m/s, whatever the parameter group's unit.
        if (coverageLayer.isQuadtreeSubgridVelocitiesLayer()) displayUnit = "m/s";
        String text = decimalFormat.format(value) + ' ' + displayUnit;
        float angle = coverageLayer.getAngle(cellIndex, pixelX, pixelY);
        if (!Float.isNaN(angle)) text += ' ' + String.valueOf(Math.round(angle)) + " deg";
        TimeSeriesValueType valueType = coverageLayerTimeSeries.getValueType();
        if (valueType.isScalarOrSample()) {
            String locationId = coverageLayer.getGeometry().getLabel(cellIndex);
            Location location = regionConfig.getLocations().get(locationId);
            return text + GridDisplayUtils.getClassBreakLabel(coverageLayer, value) + ' ' + MESSAGES.getString("GridDisplay.at") + ' ' + location.getName();
        } else if (valueType == TimeSeriesValueType.GRID) {
            Geometry geometry = coverageLayer.getGeometry();
            // For velocity layers, coordinates come from the linked water level layer's quadtree
            // geometry, and there is no tooltip when that layer is absent.
            if (coverageLayer.isQuadtreeSubgridVelocitiesLayer()) {
                QuadtreeWaterLevelsLayer quadtreeWaterLevelsLayer = coverageLayer.getQuadtreeWaterLevelsLayer();
                geometry = quadtreeWaterLevelsLayer != null ? quadtreeWaterLevelsLayer.getQuadtreeGeometry() : null;
            }
            if (geometry == null) return null;

            String centerCoordinates = getCenterCoordinateText(geometry, cellIndex);
            if (geometry.getType().isGrid()) {
                // Cells are numbered row by row; with 10 columns, index 23 gives row 2 and column
                // 3, shown one-based as 3, 4.
                int row = cellIndex / geometry.getCols();
                int col = cellIndex % geometry.getCols();
                String rowAndColumn = MESSAGES.getString("GridDisplay.row") + ", " + MESSAGES.getString("GridDisplay.col") + "=" + (row + 1) + ", " + (col + 1);
                String lengthOfProfile = "";
                // Profile length is added only while the sketch layer is editing and the length is
                // a number, rounded to whole meters.
                if (sketchLayer.isEditingMode()) {
                    double profileLengthMeters = sketchLayer.getProfileLengthMeters();
                    lengthOfProfile = Double.isNaN(profileLengthMeters) ? "" : MESSAGES.getString("GridDisplay.LengthOfProfile") + ' ' + Math.round(profileLengthMeters) + " m";
                }
                return text + GridDisplayUtils.getClassBreakLabel(coverageLayer, value) + lineSeparatorAsHtml + centerCoordinates + lineSeparatorAsHtml + rowAndColumn + lineSeparatorAsHtml + lengthOfProfile;
            }
            // Non-grid geometries show modifier information instead of row and column.
            String modifierText = getModifierDescriptorText(getModifiersDescriptors(coverageLayer, coverageLayerTimeSeries, pixelX, pixelY));
            return text + GridDisplayUtils.getClassBreakLabel(coverageLayer, value) + lineSeparatorAsHtml + centerCoordinates + modifierText;
        } else if (valueType == TimeSeriesValueType.POLYGON) {
            // Polygon cells get no tooltip text.
            return null;
        } else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            Coverage coverage = coverageLayer.getCoverage();
            if (coverage == null) return null;
            return coverage.getGeometry().getLabel(cellIndex);
        } else throw new UnsupportedOperationException("unknown value type " + valueType);
    }

    /**
     * The cell center is set on the coverage point in the geometry's datum, then copied into the
     * map bean point. z is printed only when that point reports it as available.
     */
    private String getCenterCoordinateText(Geometry geometry, int cellIndex) {
        if (editableCoverageGeoPoint == null || editableCoverageGeoPoint.getGeoDatum() != geometry.getGeoDatum())
            editableCoverageGeoPoint = geometry.getGeoDatum().createEditablePoint();
        editableCoverageGeoPoint.setXYZ(geometry.getX(cellIndex), geometry.getY(cellIndex), geometry.getZ(cellIndex));
        editableMapBeanGeoPoint.copyFrom(editableCoverageGeoPoint);
        if (editableMapBeanGeoPoint.isZAvailable()) return MESSAGES.getString("GridDisplay.center")
                + " x, y, z =" + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getX()) + ", " + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getY()) + ", " + zCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getZ());
        else
            return MESSAGES.getString("GridDisplay.center") + " x, y=" + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getX()) + ", " + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getY());
    }

    /**
     * Produces one line per modifier with its type, user and creation time. A leading newline
     * starts the list below the preceding text, and an empty array gives an empty string.
     */
    private String getModifierDescriptorText(ModifierDescriptor[] modifierDescriptors) {
        if (modifierDescriptors.length == 0) return "";
        String[] lines = new String[modifierDescriptors.length];
        for (int i = 0; i < modifierDescriptors.length; i++) {
            ModifierDescriptor modifierDescriptor = modifierDescriptors[i];
            lines[i] = "Modifier " + modifierDescriptor.getModType() + " by " + modifierDescriptor.getUserId() + " at " + environment.getDateFormat().format(modifierDescriptor.getUserCreationTime());
        }
        return '\n' + TextUtils.join(lines, '\n', '\0');
    }

    /**
     * Gives an empty array when the menu item is off, the series is not scalar or sample, there
     * are no arrays for the forecast, no cell is under the pixel, or the store fails. Otherwise it
     * looks up the cell's header by cell index and asks the time series view for its modifiers.
     */
    private ModifierDescriptor[] getModifiersDescriptors(CoverageLayer coverageLayer, CoverageLayerTimeSeries coverageLayerTS, int pixelX, int pixelY) {
        if (!modifierFlagsMenuItem.isEnabled() || !modifierFlagsMenuItem.isSelected()) return ModifierDescriptor.clasz.emptyArray();
        if (!coverageLayerTS.getValueType().isScalarOrSample()) return ModifierDescriptor.clasz.emptyArray();
        try {
            CoverageLayerTimeSeries.CoverageArrays coverageArrays = coverageLayerTS.getCoverageArrays(selectedForecast);
            if (coverageArrays == null) return ModifierDescriptor.clasz.emptyArray();
            int cellIndex = coverageLayer.getCellIndexAtXY(pixelX, pixelY);
            if (cellIndex == -1) return ModifierDescriptor.clasz.emptyArray();
            FewsTimeSeriesHeader header = coverageArrays.getValueOrUTimeSeriesHeaders().get(cellIndex);
            return createTimeSeriesView().getModifierDescriptors(new FewsTimeSeriesHeaders(header));
        } catch (DataStoreException e) {
            return ModifierDescriptor.clasz.emptyArray();
        }
    }

    /**
     * Without flags, or for non-scalar series, the layer's own value at the pixel is used.
     * Otherwise the value is read from the forecast's coverage arrays at the selected time, cell
     * and pixel z. Read failures become NaN, which the tooltip drops unless it was requested on a
     * point.
     */
    private float getValue(CoverageLayer coverageLayer, CoverageLayerTimeSeries coverageLayerTS, int pixelX, int pixelY) {
        if (getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE || !coverageLayerTS.getValueType().isScalarOrSample())
            return coverageLayer.getValue(pixelX, pixelY);
        try {
            CoverageLayerTimeSeries.CoverageArrays coverageArrays = coverageLayerTS.getCoverageArrays(selectedForecast);
            if (coverageArrays == null) return Float.NaN;
            int cellIndex = coverageLayer.getCellIndexAtXY(pixelX, pixelY);
            if (cellIndex == -1) return Float.NaN;
            float pixelZ = coverageLayer.getPixelZ(pixelX, pixelY);
            return coverageArrays.getValue(selectedTimeStepTime.getTime(), cellIndex, pixelZ);
        } catch (IOException e) {
            return Float.NaN;
        }
    }

    /**
     * The pixel is inverted through the map projection to latitude and longitude at height 0, then
     * shown as the point's x and y in this panel's status bar. An explorer environment also
     * receives the point itself.
     */
    private void displayMouseCoordinates(int pixelX, int pixelY) {
        LatLonPoint p = mapBean.getProjection().inverse(pixelX, pixelY);
        editableMapBeanGeoPoint.setLatLongZ(p.getLatitude(), p.getLongitude(), 0.0);
        statusBar.setCoordinates(editableMapBeanGeoPoint.getX(), editableMapBeanGeoPoint.getY());
        if (environment instanceof FewsExplorerEnvironment)
            ((FewsExplorerEnvironment) environment).setCoordinatesInStatusBar(editableMapBeanGeoPoint);
    }

    /**
     * Tree node user object for one configured plot; castor holds its configuration, and
     * timeSeriesSets holds the series it plots.
     */
    class GridPlot extends Node {
        GridPlotComplexType castor = null;
        Set parentPlotGroupIds = null;
        TimeSeriesSets timeSeriesSets = null;

        public String getId() {
            return castor.getId();
        }

        @Override
        public String getName() {
            // Falls back to the id when the configuration gives no name, so the tree label is
            // never built from a null name.
            return castor.getName() != null ? castor.getName() : castor.getId();
        }

        @Override
        public String toString() {
            return environment.getIdNameDescription(castor.getId(), getName(), null);
        }

        /**
         * The group comes from the parameter of the first time series set, and a plot without sets
         * reports ParameterGroup.NONE.
         */
        public ParameterGroup getParameterGroup() {
            if (timeSeriesSets.isEmpty()) return ParameterGroup.NONE;
            return timeSeriesSets.get(0).getParameter().getGroup();
        }
    }
}
