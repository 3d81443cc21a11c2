/*
 * Builds the data for a longitudinal profile chart from one coverage time series, with series 0
 * holding the values at the current time and any further series holding fixed curves such as the
 * minimum and maximum over all times, bed and bank levels or layer levels. The constructor decides
 * which series exist, fills the fixed ones and computes the overall value range. Each call to
 * update snaps the requested time to the time step, reads that time's coverage and refills series
 * 0. It also rebuilds a compacted copy that holds only the points present at the change time in
 * force. The chart reads values through the getters, some of which use the last update's compacted
 * arrays instead of the full point list.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.awt.Color;
import java.awt.Stroke;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeDependentLongitudinalProfileSeries implements LongitudinalProfileSeries {
	TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * True when the parameter's dimension is length or unknown; only then can bed, bank and layer
	 * series be added.
	 */
	private boolean lengthUnit = false;
	/**
	 * Each index field is a row in series, or -1 when that series is not shown; row 0 is always
	 * the time-dependent profile.
	 */
	private int indexMinimum = -1;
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

	private byte currentFlag = Flag.ORIGINAL_RELIABLE.toByte();
	private boolean currentUnreliable = false;
	/**
	 * One row per series, each row aligned with points; rows from 1 up are filled once in the
	 * constructor and kept across updates.
	 */
	private float[][] series = Clasz.floatArrays.emptyArray();
	/**
	 * Compacted copy of series for the last update, holding only the points present at that
	 * update's change time; empty until the first successful update.
	 */
	private float[][] timeDependentSeries = Clasz.floatArrays.emptyArray();
	private BranchPoint[][] timeDependentBranchPoints = null;
	private long[] changeTimes = Clasz.longs.emptyArray();
	private Color[] seriesColors;
	private Stroke[] seriesStrokes;
	private String[] seriesNames;
	private TimeSeriesHeader[] seriesKeys;
	private float minProfileSeriesValue = Float.NaN;
    private float maxProfileSeriesValue = Float.NaN;
    private final TimeSeriesArray timeSeriesArray;
	private BranchPoint[] points;
	private BranchPoint[] pointsAtLastUpdateTime = BranchPoint.clasz.emptyArray();
	/**
	 * Reused read buffer for coverage values, reallocated only when the geometry size changes.
	 */
	private float[] buffer = Clasz.floats.emptyArray();
	private int numberOfSeries;

    public TimeDependentLongitudinalProfileSeries(TimeSeriesArray timeSeriesArray, TimeSeriesDisplayOptions displayOptions, boolean singleSeries, long[] changeTimes, BranchPoint[][] timeDependentBranchPoints, BranchPoint[] points) {
        Arguments.require.notNull(changeTimes).notNull(timeDependentBranchPoints).notNull(points).notNull(timeSeriesArray);
        if (!timeSeriesArray.isCoverage()) {
			throw new IllegalArgumentException("TimeSeriesArray must be a longitudinal profile array");
		}
		this.displayOptions = displayOptions;
		this.timeSeriesArray = timeSeriesArray;
		this.changeTimes = changeTimes;
		this.timeDependentBranchPoints = timeDependentBranchPoints;
		// The header is cast without a check, so a header that is not a FewsTimeSeriesHeader fails
		// here with a ClassCastException.
		String name = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getParameter().getGroup().getDimension().getName();
        if (name.equals(Dimension.Predefined.LENGTH.getName()) || name.equals(Dimension.UNKNOWN.getName())) {
            lengthUnit = true;
        }
        // The order matters: lengthUnit must be set before createSeries, which reads it, and
        // determineMinMaxValue needs the series that createSeries fills.
        this.points = points;
        this.pointsAtLastUpdateTime = this.points;
        createSeries(singleSeries);
        determineMinMaxValue();
    }
    
    public boolean isProfileUnreliable() {
		return currentUnreliable;
    }
	
    public int getSeriesCount() {
        return series.length;
    }

    public Object getSeries(int seriesIndex) {
        return series[seriesIndex];
    }

    public String getSeriesName(int seriesIndex) {
        return seriesNames[seriesIndex];
    }

    public Object getSeriesKey(int seriesIndex) {
        return seriesKeys[seriesIndex];
    }

    public Color getSeriesColor(int seriesIndex) {
        return seriesColors[seriesIndex];
    }

    public Stroke getSeriesStroke(int seriesIndex) {
        return seriesStrokes[seriesIndex];
    }

    public int getSeriesLength(int seriesIndex) {
        return series[seriesIndex].length;
    }
    
    public int getSeriesLengthAtLastUpdate(int seriesIndex) {
        // Before the first update timeDependentSeries is empty, so the full series length is
        // returned instead.
        if (timeDependentSeries.length <= seriesIndex) {
			return this.getSeriesLength(seriesIndex);
		}
		return timeDependentSeries[seriesIndex].length;
    }

    public boolean containsOnlyZeroValues(int seriesIndex) {
        return FloatArrayUtils.sumSkipNaN(series[seriesIndex]) == 0.0f;
    }

    public float getMinValue() {
        return minProfileSeriesValue;
    }

    public float getMaxValue() {
        return maxProfileSeriesValue;
    }

	@Override
	public BranchPoint[] getBranchPoints() {
		return points;
    }
    @Override
    public AttributeDef getBranchLabelAttributeDef() {
        return AttributeDef.NONE;
    }

    public double getChainage(int pointIndex) {
        return points[pointIndex].getChainage();
    }

    public double getChainageAtLastUpdate(int pointIndex) {
    	return pointsAtLastUpdateTime[pointIndex].getChainage();
    }

    /**
     * Flags are reset first so that a cleared profile reports reliable data rather than the
     * previous time's flag.
     */
    public void update(long time) {
		currentFlag = Flag.ORIGINAL_RELIABLE.toByte();
		currentUnreliable = false;
        TimeStep timeStep = timeSeriesArray.getTimeStep();
        // A time between steps is moved back to the previous valid step, so the profile shows the
        // most recent value at or before the time.
        if (!timeStep.isValidTime(time)) {
			time = timeStep.previousTime(time);
		}
        int indexOfTime = timeSeriesArray.indexOfTime(time);
        if (indexOfTime != -1) {
			updateSeries(indexOfTime, time);
        }

        else if (timeSeriesArray.size() == 1 && displayOptions.getStatisticalFunctions() != null
                && !displayOptions.getStatisticalFunctions().isEmpty()) {
        	updateSeries(0, time);
        }

        else {
			clearSeries();
		}
    }

	/**
	 * Reads the coverage at indexOfTime and maps values to branch points by label; a label missing
	 * from the geometry gives NaN rather than an error.
	 */
	private void updateSeries(int indexOfTime, long time) {
        Coverage coverage = timeSeriesArray.getCoverage(indexOfTime);
        if(coverage == null){
            clearSeries();
            return;
        }
        Geometry geometry = coverage.getGeometry();
        
        if (buffer.length != geometry.size()) {
			buffer = new float[geometry.size()];
		}
		try {
			coverage.read(buffer);
			currentFlag = timeSeriesArray.getFlag(indexOfTime);
			currentUnreliable = timeSeriesArray.isValueUnreliable(indexOfTime);
        } catch (IOException e) {
			throw new RuntimeException(e);
		}
		
        // Finds the last change time at or before time by scanning from the end; with changeTimes
        // {10, 20, 30} and time 25 the scan passes 30 and stops at index 1. A time before all
        // change times, or empty changeTimes, leaves index 0.
        int changeTimeIndex = 0;
		for (int i = changeTimes.length - 1; i >= 0; i--) {
			changeTimeIndex = i;
			if (changeTimes[i] <= time) {
				break;
			}
        }
        
		List<BranchPoint> list = new ArrayList<BranchPoint>();
		// Row i of timeDependentBranchPoints writes series[0][i], so its rows follow the order of
		// points; a NaN chainage marks a point absent at that change time.
		for (int i = 0; i < timeDependentBranchPoints.length; i++) {
			BranchPoint point = timeDependentBranchPoints[i][changeTimeIndex];
			boolean present = !Double.isNaN(point.getChainage());
			if (present) {
				list.add(point);
			}
			if (present) {
				int index1 = geometry.indexOfLabel(point.getLabel());
				series[0][i] = index1 == -1 ? Float.NaN : buffer[index1];
			} else {
				series[0][i] = Float.NaN;
			}
        }

        // The compacted arrays keep only present points: with four points and point 2 absent,
        // timeDependentSeries rows have length 3, taken from points 0, 1 and 3. Rows from 1 up
        // copy the fixed values of the same points.
        this.pointsAtLastUpdateTime = list.toArray(BranchPoint.clasz.emptyArray());
        this.timeDependentSeries = new float[numberOfSeries][pointsAtLastUpdateTime.length];
        int counter = 0;
        for (int i = 0; i < timeDependentBranchPoints.length; i++) {
        	BranchPoint point = timeDependentBranchPoints[i][changeTimeIndex];
        	boolean present = !Double.isNaN(point.getChainage());
        	if(present){
        		int index = geometry.indexOfLabel(point.getLabel());
        		this.timeDependentSeries[0][counter] = index == -1 ? Float.NaN : buffer[index];
        		for (int k = 1; k < numberOfSeries; k++) {
        			this.timeDependentSeries[k][counter] = series[k][i];
        		}
        		counter++;
        	}
        }
    }

    /**
     * Only row 0 is blanked; the fixed rows stay valid because they do not depend on time.
     */
    private void clearSeries() {
        for (int i = 0; i < this.points.length; i++) {
            series[0][i] = Float.NaN;
        }
    	if(this.timeDependentSeries.length == 0){
    		return;
    	}
        for (int i = 0; i < this.pointsAtLastUpdateTime.length; i++) {
            timeDependentSeries[0][i] = Float.NaN;
        }
    }

    private void createSeries(boolean singleSeries) {
        // Without display options only the profile itself is shown, so no fixed series are built.
        if (singleSeries || displayOptions == TimeSeriesDisplayOptions.NONE) {
            numberOfSeries = 1;
        } else  {
            numberOfSeries = determineSeriesIndexes() + 1;
        }

        seriesColors = new Color[numberOfSeries];
		seriesStrokes = new Stroke[numberOfSeries];
        seriesNames = new String[numberOfSeries];
        seriesKeys = new TimeSeriesHeader[numberOfSeries];

        // New float rows start at zero; fixed rows whose entries are not written later keep those
        // zeros.
        series = new float[numberOfSeries][points.length];

        seriesColors[0] = PredefinedColor.DUMMY.getColor();
        seriesStrokes[0] = SeriesShapes.getDefaultStroke();
        seriesNames[0] = "longitudinal profile";
        seriesKeys[0] = timeSeriesArray.getHeader();
        for (int i = 0; i < points.length; i++) {
            series[0][i] = Float.NaN;
        }
        if (numberOfSeries < 2) {
            return;
        }
        // The minimum and maximum rows need a scan over every time in the array, which is done
        // once here instead of on each update.
        if (indexMinimum > -1 || indexMaximum > -1) {
            if (indexMinimum > -1) {
                fillSeriesAttributes("longitudinalProfileMinimum", indexMinimum);
            }
            if (indexMaximum > -1) {
                fillSeriesAttributes("longitudinalProfileMaximum", indexMaximum);
            }
            fillMinMaxValues(timeSeriesArray);
        }

        // Bed, bank and layer levels are only meaningful when values are lengths, so for other
        // dimensions only min and max are added.
        if (!lengthUnit) {
            return;
        }

        if (indexRiverBedLevel > -1) {
            fillSeriesAttributes("riverBedLevel", indexRiverBedLevel);
        }
        if (indexLeftMainChannelLevel > -1) {
            fillSeriesAttributes("leftMainChannelLevel", indexLeftMainChannelLevel);
        }
        if (indexRightMainChannelLevel > -1) {
            fillSeriesAttributes("rightMainChannelLevel", indexRightMainChannelLevel);
        }
        if (indexLeftBankLevel > -1) {
            fillSeriesAttributes("leftBankLevel", indexLeftBankLevel);
        }
        if (indexRightBankLevel > -1) {
            fillSeriesAttributes("rightBankLevel", indexRightBankLevel);
        }
        if (indexLeftFloodPlainLevel > -1) {
            fillSeriesAttributes("leftFloodPlainLevel", indexLeftFloodPlainLevel);
        }
        if (indexRightFloodPlainLevel > -1) {
            fillSeriesAttributes("rightFloodPlainLevel", indexRightFloodPlainLevel);
        }
        if (indexBottomLayerLevel > -1) {
            fillSeriesAttributes("bottomLayerLevel", indexBottomLayerLevel);
        }
        if (indexTopLayerLevel > -1) {
            fillSeriesAttributes("topLayerLevel", indexTopLayerLevel);
        }

        fillBranchCharacteristicsSeriesValues();
    }

    /**
     * Gives consecutive row numbers from 1 to each optional series whose colour is configured, in
     * the order minimum, maximum, bottom layer, top layer, and returns the last number used. For
     * example, colours for the minimum and the top layer, with a length unit and at least one
     * non-NaN top Z, give indexMinimum 1 and indexTopLayerLevel 2 and return 2, so three series
     * are created.
     */
    private int determineSeriesIndexes() {
        int counter = 0;
        if (displayOptions.getColor("longitudinalProfileMinimum") != null) {
            indexMinimum = ++counter;
        }
        if (displayOptions.getColor("longitudinalProfileMaximum") != null) {
            indexMaximum = ++counter;
        }

        if (!lengthUnit) {
            return counter;
        }

        // A layer series is added only if the first geometry definition has at least one non-NaN Z
        // value for it, so an empty curve is never drawn.
        if (displayOptions.getColor("bottomLayerLevel") != null) {
            Geometry geometryDefinition = timeSeriesArray.getFirstGeometryDefinition();
            if (geometryDefinition != null) {
                boolean onBottomLayer = false;
                for(int i = 0; i < geometryDefinition.size(); i++) {
                    if (!Double.isNaN(geometryDefinition.getBottomZ(i))) {
                        onBottomLayer = true;
                        break;
                    }
                }
                if(onBottomLayer) {
                    indexBottomLayerLevel = ++counter;
                }
            }
        }
        if (displayOptions.getColor("topLayerLevel") != null) {
            Geometry geometryDefinition = timeSeriesArray.getFirstGeometryDefinition();
            if (geometryDefinition != null) {
                boolean onTopLayer = false;
                for(int i = 0; i < geometryDefinition.size(); i++) {
                    if (!Double.isNaN(geometryDefinition.getTopZ(i))) {
                        onTopLayer = true;
                        break;
                    }
                }
                if(onTopLayer) {
                    indexTopLayerLevel = ++counter;
                }

            }
        }
        return counter;
    }

    /**
     * Colour, line style and label come from the display options under the same key; the line
     * width is a single value shared by all series, and a missing label falls back to the key.
     */
    private void fillSeriesAttributes(String seriesName, int index) {
        seriesColors[index] = displayOptions.getColor(seriesName);
        
        String seriesLineStyle = displayOptions.getLineStyle(seriesName);
        double seriesLineWidth = TimeSeriesDisplayOptions.getLineWidth();

        seriesStrokes[index] = SeriesShapes.getStroke(seriesLineStyle, (float) seriesLineWidth);
        
        String label = displayOptions.getLabel(seriesName);
        seriesNames[index] = label == null ? seriesName : label;
        
        seriesKeys[index] = timeSeriesArray.getHeader(); // TODO? assign real series
    }

    /**
     * Starts each point at positive infinity for the minimum and negative infinity for the
     * maximum, then folds in every time's value, ignoring NaN. For values 3, NaN and 1 at one
     * point the minimum becomes 1 and the maximum 3. A point with no value at any time stays
     * infinite, which the table getters and determineMinMaxValue treat as no value.
     */
    private void fillMinMaxValues(TimeSeriesArray timeSeriesArray) {
        for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
            if (indexMinimum > -1)
                series[indexMinimum][pointIndex] = Float.POSITIVE_INFINITY;
            if (indexMaximum > -1)
                series[indexMaximum][pointIndex] = Float.NEGATIVE_INFINITY;
        }
        float[] longitudinalProfileTimeSerieCoverageValues = Clasz.floats.emptyArray();
        for (int seriesIndex = 0; seriesIndex < timeSeriesArray.size(); seriesIndex++) {
            Coverage coverage = timeSeriesArray.getCoverage(seriesIndex);
            if (coverage == null) {
                // A null coverage yields NaN for every point through the null check below, so the
                // filled buffer is not read in that case.
                Arrays.fill(longitudinalProfileTimeSerieCoverageValues, Float.NaN);
            } else {
                if (longitudinalProfileTimeSerieCoverageValues.length != coverage.getGeometry().size()) {
                    longitudinalProfileTimeSerieCoverageValues = new float[coverage.getGeometry().size()];
                }
                try {
                    coverage.read(longitudinalProfileTimeSerieCoverageValues);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                String name = points[pointIndex].getLabel();
                float value = Float.NaN;
                if (coverage != null) {
                    int index = coverage.getGeometry().indexOfLabel(name);
                    value = index == -1 ? Float.NaN : longitudinalProfileTimeSerieCoverageValues[index];
                }
                if (indexMaximum > -1) {
                    if (!Float.isNaN(value) && value > series[indexMaximum][pointIndex]) {
                        series[indexMaximum][pointIndex] = value;
                    }
                }
                if (indexMinimum > -1) {
                    if (!Float.isNaN(value) && value < series[indexMinimum][pointIndex]) {
                        series[indexMinimum][pointIndex] = value;
                    }
                }
            }
        }
    }

    /**
     * Fills the fixed level series from each branch point; the river bed level is first set to NaN
     * so it stays NaN when the point has no geo point.
     */
    private void fillBranchCharacteristicsSeriesValues() {
        for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
            if (indexRiverBedLevel > -1)
                series[indexRiverBedLevel][pointIndex] = Float.NaN;

            GeoPoint geoPoint = points[pointIndex].getGeoPoint();
            if (geoPoint != null) {
                if (indexRiverBedLevel > -1)
                    series[indexRiverBedLevel][pointIndex] = (float) geoPoint.getZ();
                if(indexLeftMainChannelLevel > -1)
                    series[indexLeftMainChannelLevel][pointIndex] = (float) points[pointIndex].getLeftMainChannelLevel();
                if (indexRightMainChannelLevel > -1)
                    series[indexRightMainChannelLevel][pointIndex] = (float) points[pointIndex].getRightMainChannelLevel();
                if (indexLeftBankLevel > -1)
                    series[indexLeftBankLevel][pointIndex] = (float) points[pointIndex].getLeftBankLevel();
                if (indexRightBankLevel > -1)
                    series[indexRightBankLevel][pointIndex] = (float) points[pointIndex].getRightBankLevel();
                if (indexLeftFloodPlainLevel > -1)
                    series[indexLeftFloodPlainLevel][pointIndex] = (float) points[pointIndex].getLeftFloodPlainLevel();
                if (indexRightFloodPlainLevel > -1)
                    series[indexRightFloodPlainLevel][pointIndex] = (float) points[pointIndex].getRightFloodPlainLevel();
            }

            // Layer levels use pointIndex directly as the geometry index, so they rely on the
            // first geometry definition listing its entries in the same order as points.
            if(timeSeriesArray.getFirstGeometryDefinition() != null) {
                if (indexBottomLayerLevel > -1)
                    series[indexBottomLayerLevel][pointIndex] = (float) timeSeriesArray.getFirstGeometryDefinition().getBottomZ(pointIndex);
                if (indexTopLayerLevel > -1)
                    series[indexTopLayerLevel][pointIndex] = (float) timeSeriesArray.getFirstGeometryDefinition().getTopZ(pointIndex);
            }
        }
    }

    /**
     * Computes the value range over the fixed series only, starting from row 1; row 0 changes with
     * time and is not included.
     */
    private void determineMinMaxValue() {
        minProfileSeriesValue = Float.POSITIVE_INFINITY;
        maxProfileSeriesValue = Float.NEGATIVE_INFINITY;

        for (int seriesIndex = 1, seriesCount = series.length; seriesIndex < seriesCount; seriesIndex++) {
            for (int pointIndex = 0, pointCount = series[seriesIndex].length; pointIndex < pointCount; pointIndex++) {
                float y = series[seriesIndex][pointIndex];
				// Infinite entries are the unfilled min and max markers and are skipped; NaN needs
				// no check because every comparison with NaN is false.
				if (Float.isInfinite(y) && !Float.isNaN(y))
				{
					continue;
				}

                if (y < minProfileSeriesValue) {
					minProfileSeriesValue = y;
                }

                if (y > maxProfileSeriesValue) {
					maxProfileSeriesValue = y;
                }
            }
        }

		// If no finite value was found the range is reported as NaN rather than as the infinite
		// start values.
		if (minProfileSeriesValue == Float.POSITIVE_INFINITY) {
			minProfileSeriesValue = Float.NaN;
        }

		if (maxProfileSeriesValue == Float.NEGATIVE_INFINITY) {
			maxProfileSeriesValue = Float.NaN;
        }
    }

    @Override
    public int getLength() {
        return points.length;
    }

    @Override
    public Object[] getXValues() {
        Float[] xValues = new Float[points.length];
        for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
            double chainage = points[pointIndex].getChainage();
			if (Double.isNaN(chainage)) {
				if (changeTimes != null) {
					for (int timeIndex = 0; timeIndex < timeDependentBranchPoints[pointIndex].length; timeIndex++) {
						BranchPoint timeDependantBranchPoint = timeDependentBranchPoints[pointIndex][timeIndex];
						chainage = timeDependantBranchPoint.getChainage();
						if (!Double.isNaN(chainage)) {
							break;
						}
					}
				}
            }
			xValues[pointIndex] = (float) chainage;
        }
        return xValues;
    }

    @Override
    public String[] getXDescription() {
        String[] description = new String[points.length];
        for(int i = 0; i < points.length; i++) {
            description[i] = points[i].getDescription();
        }
        return description;
    }

    /**
     * Out-of-range point indices and the infinite min/max markers are both returned as NaN, so
     * callers never see infinity.
     */
    public double getTableValue(int seriesIndex, int pointIndex) {
        float[] values = series[seriesIndex];
        if (pointIndex >= values.length) {
			return Double.NaN;
        }
        float value = values[pointIndex];
        if (Float.isInfinite(value)) {
			return Double.NaN;
        }
        return value;
    }

    public double getTableValueAtLastUpdate(int seriesIndex, int pointIndex) {
    	// Uses the compacted row of the last update when there is one, and otherwise falls back to
    	// the full row for the same series.
    	float[] values = (timeDependentSeries.length <= seriesIndex) ? series[seriesIndex] : timeDependentSeries[seriesIndex];
        if (pointIndex >= values.length) {
			return Double.NaN;
        }

        float value = values[pointIndex];
        if (Float.isInfinite(value)) {
			return Double.NaN;
        }
        return value;
    }

    /**
     * Every cell reports the flag of the coverage read at the last update, since the array holds
     * one flag per time and not per point.
     */
    public byte getTableFlag(int seriesIndex, int pointIndex) {
		return currentFlag;
    }

    @Override
    public boolean hasDatum() {
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (!(header instanceof FewsTimeSeriesHeader)) {
			return false;
        }
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
        return fewsHeader.getParameter().getGroup().hasDatum();
    }

    @Override
    public double getDatum(int column) {
        return getLocalDatum(timeSeriesArray);
    }
    
    /**
     * @return -9.223372036854776E18 if no datum is found.
     */
    private static double getLocalDatum(TimeSeriesArray array) {
    	TimeSeriesHeader header = array.getHeader();
		if (!(header instanceof FewsTimeSeriesHeader)) {
			return -9.223372036854776E18;
		}
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
		if (!fewsHeader.getParameter().getGroup().hasDatum()) {
			return -9.223372036854776E18;
		}
		GeoPoint geoPoint = fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE);
		if (geoPoint == null) {
			return -9.223372036854776E18;
		}
		float z = (float) geoPoint.getZ();
		UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
		if (displayUnitConversion == null) {
			return z;
		}
		return displayUnitConversion.convert(z);
    }


}
