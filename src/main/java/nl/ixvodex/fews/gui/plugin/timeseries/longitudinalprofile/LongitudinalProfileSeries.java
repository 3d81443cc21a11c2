package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.awt.Color;
import java.awt.Stroke;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/** Longitudinal profile series for the dynamic river profile viewer. */
public class LongitudinalProfileSeries implements TableSeries {

    TimeSeriesDisplayOptions displayOptions = null;
    private boolean mUnit = false;

    // For the optional series.
    private int indexMinimum = -1;
    /**
     * For each of these index fields, -1 means the series is not shown. Any other value is its row
     * in series, from 1 upward, because row 0 is the profile itself.
     */
    private int indexMaximum = -1;
    private int indexRiverBedLevel = -1;
    private int indexLeftMainChannelLevel = -1;
    private int indexRightMainChannelLevel = -1;
    private int indexLeftBankLevel = -1;
    private int indexRightBankLevel = -1;
    private int indexLeftFloodPlainLevel = -1;
    private int indexRightFloodPlainLevel = -1;
    private int indexBottomLayerLevel = -1;
    private int indexTopLayerLevel = -1;

    /**
     * Row 0 always holds the profile at the current time. Rows from 1 upward hold the optional
     * series, in the order determineSeriesIndexes assigns them. Every row has points.length
     * entries.
     */
    private float[][] series = new float[0][0]; // dimension (series, x)

    // Series attributes
    private Color[] seriesColors;
    private Stroke[] seriesStrokes;
    private String[] seriesNames;
    private ProfileSeriesKey[] seriesKeys;

    // Min and max value over the optional series, except the riverbed level series.
    private float minProfileSeriesValue = Float.NaN;
    /**
     * NaN when no optional series holds a finite value.
     */
    private float maxProfileSeriesValue = Float.NaN;

    private TimeSeriesArray timeSeriesArray;
    private Branch branch = null;
    private BranchPoint[] points = null;
    /**
     * Reused across updates to avoid reallocating per time step.
     */
    private float[] buffer = FloatArrayUtils.EMPTY_ARRAY;

    // === Constructors

    /**
     * Profile series for the dynamic river profile viewer.
     * With longitudinal profile minimum and maximum series when displayOptions has the appropriate
     * attributes.
     * With branch characteristics series when measure location has been defined and displayOptions
     * has the appropriate attributes.
     *
     * @param   timeSeriesArray  a longitudinal profile TimeSeriesArray.
     * @param   branch           a Branch.
     * @throws  IllegalArgumentException  when timeSeriesArray does not contain a longitudinal profile.
     */
    public LongitudinalProfileSeries(TimeSeriesArray timeSeriesArray, Object branch) {
        this(timeSeriesArray, branch, null, false);
    }

    /**
     * Creates profile series for the dynamic river profile viewer.
     * With longitudinal profile minimum and maximum series when displayOptions has the appropriate
     * attributes.
     * With branch characteristics series when measure location has been defined and displayOptions
     * has the appropriate attributes, if neverDrawBranchCharacteristics is not set to true.
     *
     * @param  timeSeriesArray                    a longitudinal profile TimeSeriesArray.
     * @param  branch                             a nl.ixvodex.fews.system.data.config.region.Branch.
     * @param  displayOptions                     the TimeSeriesDisplayOptions (if not provided, a
     *                                            simple profile series is created only).
     * @param  neverDrawBranchCharacteristics     when true, creates a simple profile series only,
     *                                            without min/max series, without branch
     *                                            characteristics.
     *
     * @throws  IllegalArgumentException  when timeSeriesArray does not contain a longitudinal profile.
     * @throws  IllegalArgumentException  when branch is not of class Branch.
     */
    public LongitudinalProfileSeries(
            TimeSeriesArray timeSeriesArray,
            Object branch,
            TimeSeriesDisplayOptions displayOptions,
            boolean neverDrawBranchCharacteristics) {
        // Check arguments.
        if (timeSeriesArray == null) {
            throw new IllegalArgumentException("argument timeSeriesArrays == null");
        }

        if (branch == null) {
            throw new IllegalArgumentException("argument branch == null");
        }

        if (!timeSeriesArray.isCoverage()) {
            throw new IllegalArgumentException("timeSeriesArray must be a long.profile array !");
        }

        if (!(branch instanceof Branch)) {
            throw new IllegalArgumentException("argument branch must be instance of Branch !");
        }

        this.displayOptions = displayOptions;
        this.timeSeriesArray = timeSeriesArray;
        this.branch = (Branch) branch;
        // Optional chainage unit.
        String chainageUnit = null;
        if (this.displayOptions != null)
            chainageUnit = this.displayOptions.getChainageUnit(); // "m", "km", "foot"
        // Optional conversion of meters to specified another unit for the branch chainages.
        if (chainageUnit != null && !chainageUnit.equals("m")) {
            // Each point is cloned with its chainage multiplied by the unit factor.
            points = convertMetersToChainageUnits(chainageUnit, this.branch.getPoints());
        } else {
            points = this.branch.getPoints();
        }

        // Vertical units series options are available when the vertical scale units is in meters.
        // Determine vertical units.
        FewsTimeSeriesHeader key = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        // Exact match on "m". Other units keep the minimum and maximum series but never get branch
        // characteristic series.
        if (key.getParameter().getGroup().getUnit().equals("m")) {
            mUnit = true;
        }

        // createSeries needs points and mUnit set first. determineMinMaxValue must run after it,
        // because it scans the rows createSeries filled.
        createSeries(neverDrawBranchCharacteristics);
        determineMinMaxValue();
    }

    // === Object get-functions

    /** @return the branch series' length. */
    public int getBranchLength() {
        return points.length;
    }

    /** @return the number of series. */
    public int getSeriesCount() {
        return series.length;
    }

    /** Returns a timeseries with the specified index.
     * @param   series a series number
     * @return  a float array with the profile series values.
     */
    public Object getSeries(int series) {
        return this.series[series];
    }

    /** Returns a series name.
     *  @param   series a member series index
     *  @return  a String
     */
    public String getSeriesName(int series) {
        return seriesNames[series];
    }

    /** @param  series a member series index
     *  @return  a ProfileSeriesKey for the series with the given index.
     */
    public Object getSeriesKey(int series) {
        return seriesKeys[series];
    }

    /** Returns a series color.
     *  @param   series a member series index
     *  @return  a Color
     */
    public Color getSeriesColor(int series) {
        return seriesColors[series];
    }

    /** Returns a series stroke style.
     *  @param   series a member series index
     *  @return  a Stroke
     */
    public Stroke getSeriesStroke(int series) {
        return seriesStrokes[series];
    }

    /** Returns the number of items for the series with the specified index (x value count).
     * @param series a series as an int
     * @return number of items in the series
     */
    public int getSeriesLength(int series) {
        return this.series[series].length;
    }

    /** @return  the minimum profile series value. */
    public float getMinValue() {
        return minProfileSeriesValue;
    }

    /** @return  the maximum profile series value. */
    public float getMaxValue() {
        return maxProfileSeriesValue;
    }

    public BranchPoint[] getBranchPoints() {
        return points;
    }

    public double getChainage(int pointIndex) {
        if (branch != null && points != null) {
            return points[pointIndex].getChainage();
        }
        return Double.NaN;
    }
    /** Returns the y value for a member series at a given branch point.
     *  @param  series  a member series index
     *  @param  point   a branch point
     *  @return  the profile value for the given point,
     *           or a NaN when the point is not on the branch or the value is not finite.
     */
    public double getValue(int series, BranchPoint point) {
        int item = ObjectArrayUtils.indexOf(points, point);
        // A point that is not in points gives NaN.
        if (item < 0) return Double.NaN;
        if (Float.isInfinite(this.series[series][item]) || Float.isNaN(this.series[series][item]))
            return Double.NaN;
        else
            return this.series[series][item];
    }

    /** @return  true whether one of the member series is branch characteristic riverbed level series. */
    public boolean hasZ() {
        return indexRiverBedLevel != -1;
    }

    /** @return true whether the member series with the given index is the riverbed level series. */
    public boolean isZseries(int series) {
        return series == indexRiverBedLevel;
    }

    /** @return the z value for the point with the given item, computed from the branch characteristic riverbed level series. */
    public double getZ(int item) {
        if (!hasZ()) return Double.NaN;
        if (item < 0) return Double.NaN;
        // item must lie within the branch points; only negative values are checked.
        float z = series[indexRiverBedLevel][item];
        if (Float.isInfinite(z) || Float.isNaN(z)) return Double.NaN;
        return z;
    }

    /** @return the minimum Z value of the riverbed level series
     * or a NaN if no z values available. */
    public double getMinZ() {
        if (!hasZ()) return Double.NaN;
        float[] floats = series[indexRiverBedLevel];
        return FloatArrayUtils.min(floats);
    }

    /** @return the maximum Z value of the riverbed level series
     * or a NaN if no z values available. */
    public double getMaxZ() {
        if (!hasZ()) return Double.NaN;
        float[] floats = series[indexRiverBedLevel];
        return FloatArrayUtils.max(floats);
    }

    /** Updates the longitudinal profile series for the given time. */
    public void update(long time) {
        // A time not present in the array leaves the previous values in place.
        int index = timeSeriesArray.indexOfTime(time);
        if (index != -1) {
            updateSeries(index);
        }
    }

    // --- Main private functions

    /** Updates the longitudinal profile series (series 0) with the values at the given time index.
     * The branch points and the arrays for storing the series values are already created.
     */
    private void updateSeries(int index) {
        Coverage profile = timeSeriesArray.getCoverage(index);
        if (profile != null) {
            Geometry geometry = profile.getGeometry();
            // Adjust length of the reading buffer.
            if (buffer.length != geometry.size()) {
                // The buffer is reused between updates and reallocated only when the geometry size
                // changes.
                buffer = new float[geometry.size()];
            }
            // Read value array from the profile.
            try {
                profile.read(buffer);
            } catch (IOException e) {
                // Wrapped unchecked because update declares no exceptions.
                throw new RuntimeException(e);
            }
            // Fill the series with the read value array.
            for (int i = 0; i < points.length; i++) {
                String label = points[i].getLabel();
                // A label takes precedence. A point without a label is matched to the closest
                // geometry point. A point with no match (-1) becomes NaN.
                int cellIndex =
                        label == null
                                ? geometry.indexOfClosestPoint(points[i].getGeoPoint())
                                : geometry.indexOfLabel(label);
                series[0][i] = cellIndex == -1 ? Float.NaN : buffer[cellIndex];
            }
        }
    }

    /** Creates the profile series for the profile viewer.
     * @param neverDrawBranchCharacteristics  when true, creates a simple profile series only,
     *                                        without min/max series, without branch
     *                                        characteristics.
     */
    private void createSeries(boolean neverDrawBranchCharacteristics) {
        // Determine the number of series to create.
        int numberOfSeries;
        if (!neverDrawBranchCharacteristics && displayOptions != null) {
            // One more than the optional count, for row 0.
            numberOfSeries = determineSeriesIndexes() + 1;
        } else {
            numberOfSeries = 1;
        }

        // Allocate memory for series, colors, strokes and series names arrays.
        seriesColors = new Color[numberOfSeries];
        seriesStrokes = new Stroke[numberOfSeries];
        seriesNames = new String[numberOfSeries];
        seriesKeys = new ProfileSeriesKey[numberOfSeries];
        series = new float[numberOfSeries][points.length];

        // Fill the arrays for writing longitudinal profile source values for series 0.
        seriesColors[0] = Color.BLACK;
        seriesStrokes[0] = SeriesShapes.getDefaultStroke();
        seriesNames[0] = "longitudinal profile";
        seriesKeys[0] = new ProfileSeriesKey(timeSeriesArray.getHeader(), 0);

        // Row 0 stays NaN until the first update with a time present in the array.
        for (int i = 0; i < points.length; i++) series[0][i] = Float.NaN;

        // Store here the optional series settings (if no max/min series, or no vertical unit, nothing viewable happens).
        if (numberOfSeries < 2) return;
        // Fill the arrays with series settings for longitudinal minimum and/or maximum series.
        if (indexMinimum > -1 || indexMaximum > -1) {
            if (indexMinimum > -1) fillSeriesAttributes("longitudinalProfileMinimum", indexMinimum);
            if (indexMaximum > -1) fillSeriesAttributes("longitudinalProfileMaximum", indexMaximum);
            fillMinMaxValues(this.timeSeriesArray);
        }
        // Branch characteristic indexes are only assigned when mUnit is true, so this return
        // matches determineSeriesIndexes.
        if (!mUnit) return;
        // Fill the arrays with series settings for members of the branch characteristic series.
        if (indexRiverBedLevel > -1) fillSeriesAttributes("riverBedLevel", indexRiverBedLevel);
        if (indexLeftMainChannelLevel > -1) fillSeriesAttributes("leftMainChannelLevel", indexLeftMainChannelLevel);
        if (indexRightMainChannelLevel > -1) fillSeriesAttributes("rightMainChannelLevel", indexRightMainChannelLevel);
        if (indexLeftBankLevel > -1) fillSeriesAttributes("leftBankLevel", indexLeftBankLevel);
        if (indexRightBankLevel > -1) fillSeriesAttributes("rightBankLevel", indexRightBankLevel);
        if (indexLeftFloodPlainLevel > -1) fillSeriesAttributes("leftFloodPlainLevel", indexLeftFloodPlainLevel);
        if (indexRightFloodPlainLevel > -1) fillSeriesAttributes("rightFloodPlainLevel", indexRightFloodPlainLevel);
        if (indexBottomLayerLevel > -1) fillSeriesAttributes("bottomLayerLevel", indexBottomLayerLevel);
        if (indexTopLayerLevel > -1) fillSeriesAttributes("topLayerLevel", indexTopLayerLevel);

        fillBranchCharacteristicsSeriesValues();
    }

    // --- Main helper functions

    /** Determine the series indexes of optional minimum, maximum and branch characteristic series.
     *  @return  number of series determined, the total number of series created can be one more:
     *           the longitudinal profile source series.
     */
    private int determineSeriesIndexes() {
        // count is incremented before each assignment, so indexes start at 1. Example: minimum and
        // riverbed requested gives indexMinimum 1, indexRiverBedLevel 2 and a return of 2, so
        // three rows are created.
        int count = 0;
        // Detect if a minimum series has been requested.
        if (displayOptions.getColor("longitudinalProfileMinimum") != null) {
            // A configured color for the key is what marks a series as requested.
            count++;
            indexMinimum = count;
        }
        // Detect if a maximum series has been requested.
        if (displayOptions.getColor("longitudinalProfileMaximum") != null) {
            count++;
            indexMaximum = count;
        }

        // Vertical units series options are available when the vertical scale units is in meters.
        if (!mUnit) return count;

        // Detect if a riverbed series has been requested.
        if (displayOptions.getColor("riverBedLevel") != null) {
            count++;
            indexRiverBedLevel = count;
        }

        // Detect if a left main channel series has been requested.
        if (displayOptions.getColor("leftMainChannelLevel") != null
                && branch.hasLeftMainChannelLevel()) {
            count++;
            indexLeftMainChannelLevel = count;
        }

        // Detect if a right main channel series has been requested.
        if (displayOptions.getColor("rightMainChannelLevel") != null
                && branch.hasRightMainChannelLevel()) {
            count++;
            indexRightMainChannelLevel = count;
        }

        // Detect if a left bank series has been requested.
        if (displayOptions.getColor("leftBankLevel") != null && branch.hasLeftBankLevel()) {
            count++;
            indexLeftBankLevel = count;
        }

        // Detect if a right bank series has been requested.
        if (displayOptions.getColor("rightBankLevel") != null && branch.hasRightBankLevel()) {
            count++;
            indexRightBankLevel = count;
        }

        // Detect if a left flood plain series has been requested.
        if (displayOptions.getColor("leftFloodPlainLevel") != null
                && branch.hasLeftFloodPlainLevel()) {
            count++;
            indexLeftFloodPlainLevel = count;
        }

        // Detect if a right flood plain series has been requested.
        if (displayOptions.getColor("rightFloodPlainLevel") != null
                && branch.hasRightFloodPlainLevel()) {
            count++;
            indexRightFloodPlainLevel = count;
        }

        // Detect if a bottomLayer series has been requested.
        if (displayOptions.getColor("bottomLayerLevel") != null) {
            // Check whether the TimeSeriesArray profile geometry has at least one defined bottom layer value.
            Geometry geometry = this.timeSeriesArray.getFirstDefinition();
            // Without a first definition the bottom layer series is not offered.
            if (geometry != null) {
                boolean displayBottomLayerLevel = false;
                for (int n = 0; n < geometry.size(); n++) {
                    // One defined bottom z in the first definition is enough to show the whole
                    // series.
                    if (!Double.isNaN(geometry.getBottomZ(n))) {
                        displayBottomLayerLevel = true;
                        break;
                    }
                }
                if (displayBottomLayerLevel) {
                    count++;
                    indexBottomLayerLevel = count;
                }
            }
        }
        // Detect if a topLayer series has been requested.
        if (displayOptions.getColor("topLayerLevel") != null) {
            // Check whether the TimeSeriesArray profile geometry has at least one defined top layer value.
            Geometry geometry = this.timeSeriesArray.getFirstDefinition();
            if (geometry != null) {
                boolean displayTopLayerLevel = false;
                for (int n = 0; n < geometry.size(); n++) {
                    if (!Double.isNaN(geometry.getTopZ(n))) {
                        displayTopLayerLevel = true;
                        break;
                    }
                }
                if (displayTopLayerLevel) {
                    count++;
                    indexTopLayerLevel = count;
                }
                // Same result as the final return; no check follows the top layer.
                return count;
            }
        }
        return count;
    }

    /** Stores a minimum, maximum or branch characteristic series definition in the color, strokes and
     *  series name defining arrays.
     */
    private void fillSeriesAttributes(String key, int seriesIndex) {
        // Not null here, since an index is only assigned when this color exists.
        seriesColors[seriesIndex] = displayOptions.getColor(key);

        String lineStyle = displayOptions.getLineStyle(key);
        double lineWidth = displayOptions.getLineWidth(key);
        seriesStrokes[seriesIndex] = SeriesShapes.getStroke(lineStyle, (float) lineWidth);

        String label = displayOptions.getLabel(key);
        // Without a configured label the key itself becomes the series name.
        if (label == null) label = key;
        seriesNames[seriesIndex] = label;

        // The key's index equals the row it describes.
        seriesKeys[seriesIndex] = new ProfileSeriesKey(timeSeriesArray.getHeader(), seriesIndex);
    }

    /** Determines the minimum and maximum values for the profile support points
     *  and stores the values in series[indexMinimum][i]
     *  and series[indexMaximum][i].
     */
    private void fillMinMaxValues(TimeSeriesArray timeSeriesArray) {
        // Set min and max values to initial extreme values.
        for (int i = 0; i < this.points.length; i++) {
            // Start at the opposite extremes so the first real value always replaces them. Points
            // that never get a value keep the infinity, which getValue(int, int) and getZ report
            // as NaN.
            if (indexMinimum > -1) series[indexMinimum][i] = Float.POSITIVE_INFINITY;
            if (indexMaximum > -1) series[indexMaximum][i] = Float.NEGATIVE_INFINITY;
        }

        // Process all series data of a TimeSeriesArray.
        float[] buffer = FloatArrayUtils.EMPTY_ARRAY;
        // Every time step is read once at construction, so cost grows with time steps times branch
        // points.
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            Coverage longProfile = timeSeriesArray.getCoverage(i);
            // Read source data values.
            if (longProfile == null) {
                // With no coverage, value below stays NaN and no min or max changes for this step.
                Arrays.fill(buffer, Float.NaN);
            } else {
                if (buffer.length != longProfile.getGeometry().size())
                    buffer = new float[longProfile.getGeometry().size()];
                try {
                    longProfile.read(buffer);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // Fill the sources values in the profile series, as mapped on the branch measure locations.
            for (int j = 0; j < this.points.length; j++) {
                // Read the source value array for a point position on the branch
                String label = points[j].getLabel();
                float value = Float.NaN;
                if (longProfile != null) {
                    // Matching here is by label only, unlike updateSeries, which falls back to the
                    // closest point.
                    int cellIndex = longProfile.getGeometry().indexOfLabel(label);
                    value = cellIndex == -1 ? Float.NaN : buffer[cellIndex];
                }
                // Compare with preceding data values.
                if (indexMaximum > -1 && !Float.isNaN(value) && value > series[indexMaximum][j])
                    // New maximum value detected.
                    series[indexMaximum][j] = value;
                if (indexMinimum > -1 && !Float.isNaN(value) && value < series[indexMinimum][j])
                    // New minimum value detected.
                    series[indexMinimum][j] = value;
            }
        }
    }

    /** Fills the optional values for the branch characteristic series: riverbed and main channel and side flow channels and bottom of layer and topline of layer.
     *  Series values are stored for the series index provided for the branch characteristic series.
     */
    private void fillBranchCharacteristicsSeriesValues() {
        // The riverbed stays NaN unless the point has a GeoPoint; its z is used as riverbed level.
        for (int i = 0; i < this.points.length; i++) {
            // riverbed
            if (indexRiverBedLevel > -1) series[indexRiverBedLevel][i] = Float.NaN;
            // For getting the alternative riverbed position when a river section measurelocation has been specified.
            GeoPoint geoPoint = points[i].getGeoPoint();
            if (geoPoint != null) {
                if (indexRiverBedLevel > -1) series[indexRiverBedLevel][i] = (float) geoPoint.getZ();
                // main channels, banks and flood plains
                if (indexLeftMainChannelLevel > -1) series[indexLeftMainChannelLevel][i] = (float) points[i].getLeftMainChannelLevel();
                if (indexRightMainChannelLevel > -1) series[indexRightMainChannelLevel][i] = (float) points[i].getRightMainChannelLevel();
                if (indexLeftBankLevel > -1) series[indexLeftBankLevel][i] = (float) points[i].getLeftBankLevel();
                if (indexRightBankLevel > -1) series[indexRightBankLevel][i] = (float) points[i].getRightBankLevel();
                if (indexLeftFloodPlainLevel > -1) series[indexLeftFloodPlainLevel][i] = (float) points[i].getLeftFloodPlainLevel();
                if (indexRightFloodPlainLevel > -1) series[indexRightFloodPlainLevel][i] = (float) points[i].getRightFloodPlainLevel();
            }
            // bottom layer
            if (timeSeriesArray.getFirstDefinition() != null) {
                if (indexBottomLayerLevel > -1) {
                    // Geometry cell i is taken to correspond to branch point i.
                    series[indexBottomLayerLevel][i] = (float) timeSeriesArray.getFirstDefinition().getBottomZ(i);
                }
                // top layer
                if (indexTopLayerLevel > -1) series[indexTopLayerLevel][i] = (float) timeSeriesArray.getFirstDefinition().getTopZ(i);
            }
        }
    }

    /** Determines the minimum and maximum values over all optional member series except the riverbed level series.
     */
    private void determineMinMaxValue() {
        minProfileSeriesValue = Float.POSITIVE_INFINITY;
        maxProfileSeriesValue = Float.NEGATIVE_INFINITY;
        // Starts at 1, so the current profile in row 0 never affects the range. The riverbed row
        // is also excluded.
        for (int i = 1, n = series.length; i < n; i++) {
            if (i != indexRiverBedLevel) {
                for (int j = 0, m = series[i].length; j < m; j++) {
                    float value = series[i][j];
                    // Min/max cells that never received a value still hold ±infinity and are
                    // skipped here. NaN passes this test, but both comparisons below are false for
                    // NaN, so it is ignored too.
                    if (Float.isInfinite(value) && !Float.isNaN(value)) {
                        continue;
                    }
                    if (value < minProfileSeriesValue) minProfileSeriesValue = value;
                    if (value > maxProfileSeriesValue) maxProfileSeriesValue = value;
                }
            }
        }
        // No finite value in any optional row leaves the range as NaN rather than an infinity.
        if (minProfileSeriesValue == Float.POSITIVE_INFINITY) minProfileSeriesValue = Float.NaN;
        if (maxProfileSeriesValue == Float.NEGATIVE_INFINITY) maxProfileSeriesValue = Float.NaN;
    }

    // Chainage conversion for different chainage units.
    private BranchPoint[] convertMetersToChainageUnits(String unit, BranchPoint[] points) {
        BranchPoint[] newPoints = new BranchPoint[points.length];
        double multiplier;
        // show chainages in right dimension if requested.
        if (unit.equals("km")) multiplier = 0.001;
        else if (unit.equals("foot")) multiplier = 3.2808399;
        else multiplier = 1.0;
        for (int i = 0; i < newPoints.length; i++) {
            newPoints[i] = points[i].cloneWithNewChainage(multiplier);
        }
        return newPoints;
    }

    // === Implementing TableSeries interface

    /** @return the length of a member series. */
    @Override
    public int getLength() {
        return getBranchPoints().length;
    }

    /** @return  an array with the chainage values. */
    @Override
    public float[] getXValues() {
        float[] valuesX = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            BranchPoint point = points[i];
            valuesX[i] = (float) point.getChainage();
        }
        return valuesX;
    }

    /** @return the y value for a member series at a given item, or NaN when out of range or infinite.
     *  @param series  the member series index.
     *  @param item    the series member index.
     */
    @Override
    public double getValue(int series, int item) {
        float[] floats = this.series[series];
        // Only the upper bound is checked.
        if (item >= floats.length) return Double.NaN;
        float res = floats[item];
        // Infinite entries are unfilled min/max cells. NaN passes through as NaN.
        if (Float.isInfinite(res)) return Double.NaN;
        return res;
    }

    /** @return true when a riverbed level series is available as datum.
     */
    @Override
    public boolean hasDatum() {
        return hasZ();
    }

    /** @return the datum for the series with the given item.
     * In case the given item does not contain data the Double.NaN will be returned.
     */
    @Override
    public double getDatum(int rowIndex) {
        return getZ(rowIndex);
    }

    // === inner classes

    private class ProfileSeriesKey {
        private final TimeSeriesHeader timeSeriesHeader;
        private final int profileSeriesindex;

        ProfileSeriesKey(TimeSeriesHeader timeSeriesHeader, int profileSeriesindex) {
            this.timeSeriesHeader = timeSeriesHeader;
            this.profileSeriesindex = profileSeriesindex;
        }

        public TimeSeriesHeader getTimeSeriesHeader() {
            return timeSeriesHeader;
        }

        public int getProfileSeriesindex() {
            return profileSeriesindex;
        }
    }

}
