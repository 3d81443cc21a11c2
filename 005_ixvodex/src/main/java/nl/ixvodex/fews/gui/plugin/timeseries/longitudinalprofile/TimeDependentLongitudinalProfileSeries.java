/*
 * Draws a river longitudinal profile from a coverage time series as one or more y-series over
 * branch points ordered by chainage. The constructor builds the fixed series once: row 0 holds the
 * profile at the current time, and the optional rows hold the per-point minimum and maximum over
 * all time steps and branch characteristics such as bed, bank and layer levels. It also derives
 * the overall value range from those fixed rows. Each call to update(time) refills row 0 from the
 * coverage at that time. It also rebuilds a second table holding only the branch points whose
 * chainage is valid at the change time in force. Getters with the AtLastUpdate suffix read that
 * second table, and the plain getters read the full table.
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

/**
 * Implementation of {@link LongitudinalProfileSeries}. A series of y-values can be obtained
 * by using functions of this series.
 */
public class TimeDependentLongitudinalProfileSeries implements LongitudinalProfileSeries {
	/**
	 * Named colors in these options decide which extra series exist; with NONE only the profile
	 * row is created.
	 */
	TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * True when the parameter's dimension is length or unknown; only then are branch
	 * characteristic levels added, since they are in the same unit as the profile.
	 */
	private boolean lengthUnit = false;
	/**
	 * Each index field gives a row in series for one optional series, or -1 when that series is
	 * not shown; determineSeriesIndexes assigns them.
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
	/**
	 * Flag and reliability of the time step last read by updateSeries; reset to reliable at the
	 * start of every update.
	 */
	private byte currentFlag = Flag.ORIGINAL_RELIABLE.toByte();
	private boolean currentUnreliable = false;
	/**
	 * Indexed [series][point] over all points; row 0 is the profile and is NaN until a time step
	 * has been read.
	 */
	private float[][] series = Clasz.floatArrays.emptyArray();
	/**
	 * Same rows as series but only over the points valid at the last update's change time; stays
	 * empty until the first successful updateSeries.
	 */
	private float[][] timeDependentSeries = Clasz.floatArrays.emptyArray();
	//changing time series
	private BranchPoint[][] timeDependentBranchPoints = null; //[branchpoint][change time]
	private long[] changeTimes = Clasz.longs.emptyArray(); //[change times]

	private Color[] seriesColors;
	private Stroke[] seriesStrokes;
	private String[] seriesNames;
	private TimeSeriesHeader[] seriesKeys;

	/**
	 * Range over the fixed rows 1 and up, NaN when those rows hold no finite value.
	 */
	private float minProfileSeriesValue = Float.NaN;
	private float maxProfileSeriesValue = Float.NaN;
	private final TimeSeriesArray timeSeriesArray;
	private BranchPoint[] points;
	/**
	 * Valid branch points for the change time of the last update, in the same order as the columns
	 * of timeDependentSeries.
	 */
	private BranchPoint[] pointsAtLastUpdateTime = BranchPoint.clasz.emptyArray();
	/**
	 * Reused between updates and reallocated only when the coverage geometry size changes.
	 */
	private float[] buffer = Clasz.floats.emptyArray();
	private int numberOfSeries;

	public TimeDependentLongitudinalProfileSeries(TimeSeriesArray timeSeriesArray,
										 TimeSeriesDisplayOptions displayOptions,
										 boolean singleSeries,
										 long[] changeTimes,
										 BranchPoint[][] timeDependentBranchPoints,
										 BranchPoint[] points) {
		// The four arrays and the time series must be non-null; displayOptions is not checked
		// here.
		Arguments.require.notNull(changeTimes).
				notNull(timeDependentBranchPoints).
				notNull(points).
				notNull(timeSeriesArray);
		if (!timeSeriesArray.isCoverage()) {
			throw new IllegalArgumentException("TimeSeriesArray must be a longitudinal profile array");
		}

		this.displayOptions = displayOptions;
		this.timeSeriesArray = timeSeriesArray;
		this.changeTimes = changeTimes;
		this.timeDependentBranchPoints = timeDependentBranchPoints;
		// The header is cast to FewsTimeSeriesHeader here without a type check, so other header
		// types fail in the constructor.
		String dimensionName = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getParameter().getGroup().getDimension().getName();
		if (dimensionName.equals(Dimension.Predefined.LENGTH.getName())
				|| dimensionName.equals(Dimension.UNKNOWN.getName())){
			lengthUnit = true;
		}
		// points must be set before createSeries, which sizes every row by points.length;
		// lengthUnit must already be known because determineSeriesIndexes reads it.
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

	public Object getSeries(int index) {
		return series[index];
	}

	public String getSeriesName(int index) {
		return seriesNames[index];
	}

	public Object getSeriesKey(int index) {
		return seriesKeys[index];
	}

	public Color getSeriesColor(int index) {
		return seriesColors[index];
	}

	public Stroke getSeriesStroke(int index) {
		return seriesStrokes[index];
	}

	public int getSeriesLength(int index) {
		return series[index].length;
	}

	public int getSeriesLengthAtLastUpdate(int index) {
		// Before the first update, or for a row the time-dependent table lacks, the full-length
		// row is used instead.
		if (timeDependentSeries.length <= index) {
			return getSeriesLength(index);
		}
		return timeDependentSeries[index].length;
	}

	public boolean containsOnlyZeroValues(int index) {
		return FloatArrayUtils.sumSkipNaN(series[index]) == 0;
	}

	public float getMinValue() {
		return minProfileSeriesValue;
	}

	public float getMaxValue() {
		return maxProfileSeriesValue;
	}

	public BranchPoint[] getBranchPoints() {
		return points;
	}

	public AttributeDef getBranchLabelAttributeDef() {
		return AttributeDef.NONE;
	}

	public double getChainage(int index) {
		return points[index].getChainage();
	}

	public double getChainageAtLastUpdate(int index) {
		return pointsAtLastUpdateTime[index].getChainage();
	}

	/**
	 * Resetting the flag first means a time that finds no data reports a reliable flag over
	 * cleared values.
	 */
	public void update(long time) {
		currentFlag = Flag.ORIGINAL_RELIABLE.toByte();
		currentUnreliable = false;
		TimeStep timeStep = timeSeriesArray.getTimeStep();
		// Snaps a time between steps back to the previous valid step so it can be found in the
		// array.
		if (!timeStep.isValidTime(time)) {
			time = timeStep.previousTime(time);
		}
		int index = timeSeriesArray.indexOfTime(time);
		if (index != -1) {
			updateSeries(index, time); // One index at time
		}
		else if (timeSeriesArray.size() == 1 && displayOptions.getStatisticalFunctions() != null && !displayOptions.getStatisticalFunctions().isEmpty()) {
			updateSeries(0, time); //Time-integrated from 1 longitudinal array
		}
		else {
			clearSeries();
		}
	}

	private void updateSeries(int index, long time) {
		// A missing coverage for the step clears the profile instead of leaving values from an
		// earlier time.
		Coverage coverage = timeSeriesArray.getCoverage(index);
		if (coverage == null) {
			clearSeries();
			return;
		}
		Geometry geometry = coverage.getGeometry();
		if (buffer.length != geometry.size()) {
			buffer = new float[geometry.size()];
		}
		try {
			coverage.read(buffer);
			currentFlag = timeSeriesArray.getFlag(index);
			currentUnreliable = timeSeriesArray.isValueUnreliable(index);
		} catch (IOException e) {
			// Read failures surface as unchecked exceptions because update is not declared to
			// throw.
			throw new RuntimeException(e);
		}
		//check which branchpoints-series to use
		int timeIndex = 0;
		// Picks the last change time not after time; when every change time is later, or there are
		// none, index 0 is used. Example: changes {100, 200, 300} and time 250 stop at i = 1; time
		// 50 ends the loop at i = 0.
		for(int i = changeTimes.length - 1; i >= 0; i--){
			timeIndex = i;
			if (changeTimes[i] <= time){
				break;
			}
		}

		//update the other time-dependent values
		List<BranchPoint> validBranchPoints = new ArrayList<BranchPoint>();
		// First pass fills row 0 of the full table, with NaN for points absent at this change
		// time, and collects the valid points.
		for (int s = 0; s < timeDependentBranchPoints.length; s++) {
			BranchPoint branchPoint = timeDependentBranchPoints[s][timeIndex];
			boolean validPoint = !Double.isNaN(branchPoint.getChainage());
			if(validPoint){
				validBranchPoints.add(branchPoint);
			}
			if (!validPoint) {
				series[0][s] = Float.NaN;
			} else {
				// Values are matched to branch points by label, not by position, since the
				// coverage geometry may order its points differently.
				int geometryIndex = geometry.indexOfLabel(branchPoint.getLabel());
				series[0][s] = buffer[geometryIndex];
			}
		}

		pointsAtLastUpdateTime = validBranchPoints.toArray(BranchPoint.clasz.emptyArray());
		// Rebuilt on every update; row 0 receives the new values, the other rows copy the fixed series.
		timeDependentSeries = new float[numberOfSeries][pointsAtLastUpdateTime.length];
		int seriesIndex = 0;
		// Second pass compacts the same values into timeDependentSeries, skipping absent points;
		// rows 1 and up are copied from series at the matching original column s.
		for (int s = 0; s < timeDependentBranchPoints.length; s++) {
			BranchPoint branchPoint = timeDependentBranchPoints[s][timeIndex];
			boolean validPoint = !Double.isNaN(branchPoint.getChainage());
			if(validPoint){
				int geometryIndex = geometry.indexOfLabel(branchPoint.getLabel());
				timeDependentSeries[0][seriesIndex] = buffer[geometryIndex];
				for (int r = 1; r < numberOfSeries; r++) {
					timeDependentSeries[r][seriesIndex] = series[r][s];
				}
				seriesIndex++;
			}
		}
	}

	/**
	 * Only row 0 is cleared; the fixed min/max and characteristic rows stay valid for every time.
	 */
	private void clearSeries() {
		// Clear series buffer
		for (int s = 0; s < points.length; s++) {
			series[0][s] = Float.NaN;
		}
		// Before any successful update the time-dependent table has no rows, so there is nothing
		// more to clear.
		if(timeDependentSeries.length == 0 ){
			return;
		}
		// Clear time-dependent branchPoints location and values
		for (int s = 0; s < pointsAtLastUpdateTime.length; s++) {
			timeDependentSeries[0][s] = Float.NaN;
		}
	}

	private void createSeries(boolean singleSeries) {
		// determineSeriesIndexes must run before the arrays are sized, since it sets the index
		// fields and returns the highest index in use.
		if (!singleSeries && displayOptions != TimeSeriesDisplayOptions.NONE) {
			numberOfSeries = determineSeriesIndexes() + 1;
		} else {
			numberOfSeries = 1;
		}

		seriesColors = new Color[numberOfSeries];
		seriesStrokes = new Stroke[numberOfSeries];
		seriesNames = new String[numberOfSeries];
		seriesKeys = new TimeSeriesHeader[numberOfSeries];
		series = new float[numberOfSeries][points.length];

		//first series is time-series with actual data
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

		// Min/max rows come from scanning every time step once here; update never changes them.
		if (indexMinimum > -1 || indexMaximum > -1) {
			// Fill series attributes for min/max series
			if (indexMinimum > -1) {
				fillSeriesAttributes("longitudinalProfileMinimum", indexMinimum);
			}
			if (indexMaximum > -1) {
				fillSeriesAttributes("longitudinalProfileMaximum", indexMaximum);
			}

			// fill min/max series values
			fillMinMaxValues(timeSeriesArray);
		}

		// Branch characteristic rows are only created when lengthUnit holds, matching the early
		// return in determineSeriesIndexes.
		if (!lengthUnit) {
			return;
		}

		// Fill series attributes for branch characteristics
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

		// fill branch characteristics series values
		fillBranchCharacteristicsSeriesValues();
	}

	/**
	 * Row 0 is reserved for the profile, so indexes start at 1 and are handed out in a fixed
	 * order. Example: with colors for the minimum and riverBedLevel and a length unit, the minimum
	 * gets 1, the river bed gets 2, the method returns 2 and three rows exist.
	 */
	private int determineSeriesIndexes() {
		int index = 0;
		// Determine the series indexes for the min/max/other branch characteristics values
		if (displayOptions.getColor("longitudinalProfileMinimum") != null) {
			index++;
			indexMinimum = index;
		}
		if (displayOptions.getColor("longitudinalProfileMaximum") != null) {
			index++;
			indexMaximum = index;
		}
		if (!lengthUnit) {
			return index;
		}
		if (displayOptions.getColor("riverBedLevel") != null) {
			index++;
			indexRiverBedLevel = index;
		}
		if (displayOptions.getColor("leftMainChannelLevel") != null) {
			index++;
			indexLeftMainChannelLevel = index;
		}
		if (displayOptions.getColor("rightMainChannelLevel") != null) {
			index++;
			indexRightMainChannelLevel = index;
		}
		if (displayOptions.getColor("leftBankLevel") != null) {
			index++;
			indexLeftBankLevel = index;
		}
		if (displayOptions.getColor("rightBankLevel") != null) {
			index++;
			indexRightBankLevel = index;
		}
		if (displayOptions.getColor("leftFloodPlainLevel") != null) {
			index++;
			indexLeftFloodPlainLevel = index;
		}
		if (displayOptions.getColor("rightFloodPlainLevel") != null) {
			index++;
			indexRightFloodPlainLevel = index;
		}
		// Bottom and top layer rows are added only if the first geometry holds at least one
		// non-NaN value for that level, so an all-NaN line is not shown.
		if (displayOptions.getColor("bottomLayerLevel") != null) {
			Geometry geometryDefinition = timeSeriesArray.getFirstGeometryDefinition();
			if (geometryDefinition != null) {
				boolean valueFound = false;
				for (int i = 0; i < geometryDefinition.size(); i++) {
					if (!Double.isNaN(geometryDefinition.getBottomZ(i))) {
						valueFound = true;
						break;
					}
				}
				if (valueFound) {
					index++;
					indexBottomLayerLevel = index;
				}
			}
		}
		if (displayOptions.getColor("topLayerLevel") != null) {
			Geometry geometryDefinition = timeSeriesArray.getFirstGeometryDefinition();
			if (geometryDefinition != null) {
				boolean valueFound = false;
				for (int i = 0; i < geometryDefinition.size(); i++) {
					if (!Double.isNaN(geometryDefinition.getTopZ(i))) {
						valueFound = true;
						break;
					}
				}
				if (valueFound) {
					index++;
					indexTopLayerLevel = index;
				}
			}
		}

		return index;
	}

	/**
	 * The label falls back to the parameter id; every extra row shares the header of the profile
	 * array as its key.
	 */
	private void fillSeriesAttributes(String parameterId, int seriesIndex) {
		seriesColors[seriesIndex] = displayOptions.getColor(parameterId);
		String lineStyle = displayOptions.getLineStyle(parameterId);
		double lineWidth = TimeSeriesDisplayOptions.getLineWidth();
		seriesStrokes[seriesIndex] = SeriesShapes.getStroke(lineStyle, (float)lineWidth);
		String name = displayOptions.getLabel(parameterId);
		if (name == null) {
			name = parameterId;
		}
		seriesNames[seriesIndex] = name;
		seriesKeys[seriesIndex] = timeSeriesArray.getHeader();
	}

	private void fillMinMaxValues(TimeSeriesArray timeSeriesArray) {
		// Fill the series buffers with initial values
		for (int i = 0; i < points.length; i++) {
			if (indexMinimum > -1) {
				series[indexMinimum][i] = Float.POSITIVE_INFINITY;
			}
			if (indexMaximum > -1) {
				series[indexMaximum][i] = Float.NEGATIVE_INFINITY;
			}
		}

		//step through all longitudial profiles and compare values with min/max series
		float[] values = Clasz.floats.emptyArray();
		for (int i = 0; i < timeSeriesArray.size(); i++) {

			Coverage coverage = timeSeriesArray.getCoverage(i);
			if (coverage == null) {
				// values is only refilled when a coverage exists; a missing coverage yields NaN
				// for every point in the loop below.
				Arrays.fill(values, Float.NaN);
			} else {
				if (values.length != coverage.getGeometry().size()) {
					values = new float[coverage.getGeometry().size()];
				}
				try {
					coverage.read(values);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			for (int s = 0; s < points.length; s++) {
				String branchLabel = points[s].getLabel();
				int vectorIndex;
				float value;
				if (coverage == null) {
					value = Float.NaN;
				} else {
					vectorIndex = coverage.getGeometry().indexOfLabel(branchLabel);
					// A branch label absent from this step's geometry counts as NaN and leaves the
					// min and max unchanged.
					value = vectorIndex == -1 ? Float.NaN : values[vectorIndex];
				}
				// Compare and adjust min and max buffer values with current values
				if (indexMaximum > -1 && !Float.isNaN(value) && value > series[indexMaximum][s]) {
					series[indexMaximum][s] = value;
				}
				if (indexMinimum > -1 && !Float.isNaN(value) && value < series[indexMinimum][s]) {
					series[indexMinimum][s] = value; // Even if infinity is set it will be ignored in for min/max
				}
			}
		}
	}

	private void fillBranchCharacteristicsSeriesValues() {
		for (int i = 0; i < points.length; i++) {
			if (indexRiverBedLevel > -1) {
				// River bed level is preset to NaN so points without a geo point show no bed
				// value.
				series[indexRiverBedLevel][i] = Float.NaN;
			}
			GeoPoint point = points[i].getGeoPoint();
			if (point != null) {
				if (indexRiverBedLevel > -1) {
					series[indexRiverBedLevel][i] = (float)point.getZ();
				}
				if (indexLeftMainChannelLevel > -1) {
					series[indexLeftMainChannelLevel][i] = (float)points[i].getLeftMainChannelLevel();
				}
				if (indexRightMainChannelLevel > -1) {
					series[indexRightMainChannelLevel][i] = (float)points[i].getRightMainChannelLevel();
				}
				if (indexLeftBankLevel > -1) {
					series[indexLeftBankLevel][i] = (float)points[i].getLeftBankLevel();
				}
				if (indexRightBankLevel > -1) {
					series[indexRightBankLevel][i] = (float)points[i].getRightBankLevel();
				}
				if (indexLeftFloodPlainLevel > -1) {
					series[indexLeftFloodPlainLevel][i] = (float)points[i].getLeftFloodPlainLevel();
				}
				if (indexRightFloodPlainLevel > -1) {
					series[indexRightFloodPlainLevel][i] = (float)points[i].getRightFloodPlainLevel();
				}
			}
			// Layer levels are read by position i in the first geometry, not matched by label as
			// in the other methods.
			if (timeSeriesArray.getFirstGeometryDefinition() != null) {
				if (indexBottomLayerLevel > -1) {
					series[indexBottomLayerLevel][i] = (float)timeSeriesArray.getFirstGeometryDefinition().getBottomZ(i);
				}
				if (indexTopLayerLevel > -1) {
					series[indexTopLayerLevel][i] = (float)timeSeriesArray.getFirstGeometryDefinition().getTopZ(i);
				}
			}

		}
	}

	/**
	 * Row 0 is excluded, so the range covers only the fixed rows and does not change when update
	 * reads new profile values.
	 */
	private void determineMinMaxValue() {
		minProfileSeriesValue = Float.POSITIVE_INFINITY;
		maxProfileSeriesValue = Float.NEGATIVE_INFINITY;
		int numberOfSeries = series.length;
		for (int s = 1; s < numberOfSeries; s++) {
			int length = series[s].length;
			for (int i = 0; i < length; i++) {
				float value = series[s][i];
				// Infinite values left by fillMinMaxValues are skipped; NaN needs no test because
				// its comparisons are false.
				if (Float.isInfinite(value) && !Float.isNaN(value)) {
					continue;
				}
				if (value < minProfileSeriesValue) {
					minProfileSeriesValue = value;
				}
				if (value > maxProfileSeriesValue) {
					maxProfileSeriesValue = value;
				}
			}
		}
		//update NONE or INFINITY values to NaN
		if (minProfileSeriesValue == Float.POSITIVE_INFINITY) {
			minProfileSeriesValue = Float.NaN;
		}
		if (maxProfileSeriesValue == Float.NEGATIVE_INFINITY) {
			maxProfileSeriesValue = Float.NaN;
		}
	}

	public int getLength() {
		return points.length;
	}

	public Object[] getXValues() {
		Float[] xValues = new Float[points.length];
		for (int i = 0; i < points.length; i++) {
			double x = points[i].getChainage();
			// A point with NaN chainage takes the first valid chainage found across the change
			// times, so every point still gets an x position.
			if(Double.isNaN(x) && changeTimes != null){
				// look in other series
				for(int j = 0; j < timeDependentBranchPoints[i].length; j++){
					x = timeDependentBranchPoints[i][j].getChainage();
					if(!Double.isNaN(x)){
						break;
					}
				}
			}
			xValues[i] = (float)x;
		}
		return xValues;
	}

	public String[] getXDescription() {
		String[] descriptions = new String[points.length];
		for (int i = 0; i < points.length; i++) {
			descriptions[i] = points[i].getDescription();
		}
		return descriptions;
	}

	public double getTableValue(int seriesIndex, int valueIndex) {
		final float[] seriesValues = series[seriesIndex];
		// An index past the row end and an infinite min/max placeholder both read as NaN.
		if (valueIndex >= seriesValues.length) {
			return Double.NaN;
		}
		final float value = seriesValues[valueIndex];
		if (Float.isInfinite(value)) {
			return Double.NaN;
		}
		return value;
	}

	public double getTableValueAtLastUpdate(int seriesIndex, int valueIndex) {
		// Uses the compacted table when it has this row; before the first update it falls back to
		// the full series.
		final float[] seriesValues = (timeDependentSeries.length <= seriesIndex)?series[seriesIndex]:timeDependentSeries[seriesIndex];
		if (valueIndex >= seriesValues.length) {
			return Double.NaN;
		}
		final float value = seriesValues[valueIndex];
		if (Float.isInfinite(value)) {
			return Double.NaN;
		}
		return value;
	}

	public byte getTableFlag(int seriesIndex, int valueIndex) {
		// One flag is shared by every cell: the flag of the time step last read, reset to reliable
		// by each update.
		return currentFlag;
	}

	public boolean hasDatum() {
		TimeSeriesHeader header = timeSeriesArray.getHeader();
		if (!(header instanceof FewsTimeSeriesHeader)) {
			return false;
		}
		return ((FewsTimeSeriesHeader)header).getParameter().getGroup().hasDatum();
	}

	public double getDatum(int seriesIndex) {
		return getLocalDatum(timeSeriesArray);
	}

	/**
	 * Returns Long.MIN_VALUE as a double when the header is of another type, has no datum or its
	 * location has no geo point. Otherwise the location's z is converted with the display unit
	 * conversion when one is configured.
	 */
	private static double getLocalDatum(TimeSeriesArray array) {
		TimeSeriesHeader header = array.getHeader();
		if (!(header instanceof FewsTimeSeriesHeader)) {
			return Long.MIN_VALUE;
		}
		FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)header;
		if (!fewsTimeSeriesHeader.getParameter().getGroup().hasDatum()) {
			return Long.MIN_VALUE;
		}
		// Long.MAX_VALUE asks for the location's geo point at the latest possible time.
		GeoPoint geoPoint = fewsTimeSeriesHeader.getLocation().getGeoPoint(Long.MAX_VALUE);
		if (geoPoint == null) {
			return Long.MIN_VALUE;
		}
		float value = (float)geoPoint.getZ();
		UnitConversion unitConversion = fewsTimeSeriesHeader.getParameter().getGroup().getDisplayUnitConversion();
		if(unitConversion == null){
			return value;
		}
		return unitConversion.convert(value);
	}
}
