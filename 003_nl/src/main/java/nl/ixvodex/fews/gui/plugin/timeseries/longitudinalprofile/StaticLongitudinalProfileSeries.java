/*
 * Builds the chart and table series for a longitudinal profile along a branch from a time series
 * whose values are coverages. Row 0 of the series holds the profile values at each branch point
 * for one time. Optional later rows hold per-point minimum and maximum over all times, and fixed
 * branch levels such as river bed, main channel, bank, flood plain and layer levels. The
 * constructor checks its inputs, then resolves the branch points, possibly rescaling their
 * chainage. It then sizes and fills all rows in createSeries and computes the value range of the
 * extra rows. After that, each call to update(time) rewrites only row 0, with values read from the
 * coverage at that time or with NaN.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.awt.Color;
import java.awt.Stroke;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;
import nl.ixvodex.fews.system.data.config.region.Dimension;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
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
 * A {@link LongitudinalProfileSeries} that maps a time series' coverages to a given {@link Branch}
 */
public class StaticLongitudinalProfileSeries implements LongitudinalProfileSeries {

	TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	/**
	 * Set by the constructor when the parameter dimension is length or unknown; only then are the
	 * branch-level rows (river bed, banks, flood plain, layers) assigned an index and filled.
	 */
	private boolean lengthUnit = false;

	// index in series of 'extra' series (i.e. other than the actual "longitudinal profile" data series)
	private int indexMinimum = -1;
	private int indexMaximum = -1;
	/**
	 * Each of these stays -1 when its series is not shown; otherwise determineSeriesIndexes gives
	 * it the next index from 1 upward, in the order the fields are declared.
	 */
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
	 * Reset to reliable by every update and then taken from the flag at the chosen time index;
	 * getTableFlag returns it for every cell.
	 */
	private byte currentFlag = Flag.ORIGINAL_RELIABLE.toByte();
	private boolean currentUnreliable = false;

	/**
	 * Row 0 is the profile and rows 1 and up are the extra series; createSeries makes every row
	 * points.length long, so column i always belongs to points[i].
	 */
	private float[][] series = Clasz.floatArrays.emptyArray();

	private Color[] seriesColors;
	private Stroke[] seriesStrokes;
	private String[] seriesNames;
	private TimeSeriesHeader[] seriesKeys;

	/**
	 * Range over rows 1 and up only, found once in determineMinMaxValue; NaN when those rows hold
	 * no finite value.
	 */
	private float minProfileSeriesValue = Float.NaN;
	private float maxProfileSeriesValue = Float.NaN;

	private final TimeSeriesArray timeSeriesArray;
	private final Branch branch;

	private BranchPoint[] points;
	/**
	 * Geometry of the last coverage read by updateSeries; getChainage prefers it over the branch
	 * point chainage.
	 */
	private Geometry profileGeometry = null;
	/**
	 * Reused between updates and replaced only when a coverage geometry has a different size.
	 */
	private float[] buffer = Clasz.floats.emptyArray();

	public StaticLongitudinalProfileSeries(TimeSeriesArray timeSeriesArrays, Branch branch) {
		this(timeSeriesArrays, branch, TimeSeriesDisplayOptions.NONE, false, false);
	}

	public StaticLongitudinalProfileSeries(TimeSeriesArray timeSeriesArray,
										   Branch branch,
										   TimeSeriesDisplayOptions displayOptions,
										   boolean useDisplayUnit,
										   boolean suppressExtraSeries) {
		if (timeSeriesArray == null) throw new IllegalArgumentException("argument timeSeriesArrays == null");
		if (branch == null) {
			// A null branch with a non-empty array is reported with the location id, so the
			// message names what failed to match.
			if (!timeSeriesArray.isEmpty() && timeSeriesArray.getHeader() != null)
				throw new IllegalArgumentException(
						"No branch found for " + timeSeriesArray.getHeader().getLocationId());
			throw new IllegalArgumentException("argument branch == null");
		}
		if (!timeSeriesArray.isCoverage())
			throw new IllegalArgumentException("timeSeriesArray must be a long.profile array !");
		this.displayOptions = displayOptions;
		this.timeSeriesArray = timeSeriesArray;
		this.branch = branch;
		// The cast requires a FewsTimeSeriesHeader; any other header type fails here with a
		// ClassCastException.
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		String dimension = header.getParameter().getGroup().getDimension().getName();
		if (dimension.equals(Dimension.Predefined.LENGTH.getName()) || dimension.equals(Dimension.UNKNOWN.getName())) {
			lengthUnit = true;
		}
		// Order matters: points must exist before createSeries sizes the rows, and the rows must
		// be filled before determineMinMaxValue scans them.
		points = getBranchPoints(branch, header, displayOptions, useDisplayUnit);
		createSeries(suppressExtraSeries);
		determineMinMaxValue();
	}

	public boolean isProfileUnreliable() {
		return currentUnreliable;
	}

	public int getSeriesCount() {
		return series.length;
	}

	/**
	 * Returns the live row, which later calls to update overwrite in place.
	 */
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
		return getSeriesLength(index);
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
		return branch.getLabelAttributeDef();
	}

	public double getChainage(int index) {
		// Uses the latest coverage geometry while the index is within its size, falls back to the
		// branch point, and returns NaN only when no points exist.
		if (profileGeometry != null && index < profileGeometry.size()) return profileGeometry.getChainage(index);
		if (points != null) return points[index].getChainage();
		return Double.NaN;
	}

	public double getChainageAtLastUpdate(int index) {
		return getChainage(index);
	}

	public void update(long time) {
		currentFlag = Flag.ORIGINAL_RELIABLE.toByte();
		currentUnreliable = false;
		TimeStep timeStep = timeSeriesArray.getTimeStep();
		// A time between steps is moved back to the previous valid step, so the profile shows the
		// last value at or before the requested time.
		if (!timeStep.isValidTime(time)) time = timeStep.previousTime(time);
		int timeIndex = timeSeriesArray.indexOfTime(time);
		// When no entry matches, an array with exactly one entry is still shown if statistical
		// functions are configured; otherwise row 0 becomes all NaN.
		if (timeIndex != -1) updateSeries(timeIndex);
		else if (timeSeriesArray.size() == 1 && displayOptions.getStatisticalFunctions() != null
				&& !displayOptions.getStatisticalFunctions().isEmpty()) {
			updateSeries(0);
		} else clearSeries();
	}

	/**
	 * Reads the coverage at timeIndex into the buffer and copies one value per branch point into
	 * row 0. The flag and reliability are taken only after a successful read.
	 */
	private void updateSeries(final int timeIndex) {
		Coverage coverage = timeSeriesArray.getCoverage(timeIndex);
		if (coverage == null) {
			clearSeries();
			return;
		}
		Geometry geometry = coverage.getGeometry();
		if (geometry == null) {
			clearSeries();
			return;
		}
		if (geometry != null) profileGeometry = geometry;
		if (buffer.length != geometry.size()) buffer = new float[geometry.size()];
		try {
			coverage.read(buffer);
			currentFlag = timeSeriesArray.getFlag(timeIndex);
			currentUnreliable = timeSeriesArray.isValueUnreliable(timeIndex);
		} catch (IOException e) {
			// Read failures are rethrown unchecked, so update can fail with a RuntimeException.
			throw new RuntimeException(e);
		}
		for (int i = 0; i < points.length; i++) {
			final String label = points[i].getLabel();
			// A point is matched to a geometry position by its label, or by its own position when
			// it has no label. For example, a point whose label sits at geometry index 3 gets
			// buffer[3].
			int j = label == null ? i : geometry.indexOfLabel(label);
			// When the branch has a label attribute definition other than NONE, the position
			// always wins over the label match.
			if (branch.getLabelAttributeDef() != AttributeDef.NONE) j = i;
			// A missing label (-1) or a position past the coverage size yields NaN instead of an
			// index error.
			series[0][i] = (j == -1) || (j >= buffer.length) ? Float.NaN : buffer[j];
		}
	}

	private void clearSeries() {
		for (int i = 0; i < points.length; i++) {
			series[0][i] = Float.NaN;
		}
	}

	/**
	 * Allocates all rows and fills their colour, stroke, name and key. For example, with colours
	 * for minimum and maximum and no length unit, the indexes are 1 and 2 and there are three
	 * rows.
	 */
	private void createSeries(boolean suppressExtraSeries) {
		int seriesLength;
		// With suppressed extras or no display options, only the profile row exists and every
		// extra index stays -1.
		if (suppressExtraSeries || displayOptions == TimeSeriesDisplayOptions.NONE) {
			seriesLength = 1;
		} else {
			seriesLength = determineSeriesIndexes() + 1;
		}

		seriesColors = new Color[seriesLength];
		seriesStrokes = new Stroke[seriesLength];
		seriesNames = new String[seriesLength];
		seriesKeys = new TimeSeriesHeader[seriesLength];
		series = new float[seriesLength][points.length];

		seriesColors[0] = PredefinedColor.DUMMY.getColor();
		seriesStrokes[0] = SeriesShapes.getDefaultStroke();
		seriesNames[0] = "longitudinal profile";
		seriesKeys[0] = timeSeriesArray.getHeader();

		for (int i = 0; i < points.length; i++) {
			series[0][i] = Float.NaN;
		}

		if (seriesLength < 2) return;
		if (indexMinimum > -1 || indexMaximum > -1) {
			if (indexMinimum > -1) {
				fillSeriesAttributes("longitudinalProfileMinimum", indexMinimum);
			}
			if (indexMaximum > -1) {
				fillSeriesAttributes("longitudinalProfileMaximum", indexMaximum);
			}
			// Minimum and maximum are computed once here over the whole array; update never
			// changes them.
			fillMinMaxValues(timeSeriesArray);
		}
		// When the unit is not a length, determineSeriesIndexes stopped before assigning these
		// indexes, so they are all -1 and nothing below would apply.
		if (!lengthUnit) return;
		if (indexRiverBedLevel > -1) {
			fillSeriesAttributes("riverBedLevel", indexRiverBedLevel);
		}
		if (indexLeftMainChannelLevel > -1) {
			fillSeriesAttributes("leftMainChannelLevel",
					indexLeftMainChannelLevel);
		}
		if (indexRightMainChannelLevel > -1) {
			fillSeriesAttributes("rightMainChannelLevel",
					indexRightMainChannelLevel);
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

	private int determineSeriesIndexes() {
		//This method determines and sets the indexes of the extra series other than the longitudinal profile. If a series is present, its result index will be index+1
		int index = 0;
		if (displayOptions.getColor("longitudinalProfileMinimum") != null) {
			indexMinimum = ++index;
		}
		if (displayOptions.getColor("longitudinalProfileMaximum") != null) {
			indexMaximum = ++index;
		}

		// Branch-level rows need a length-like parameter; each also needs a configured colour and,
		// for branch levels, the branch reporting that level.
		if (!lengthUnit) return index;

		if (displayOptions.getColor("riverBedLevel") != null
				&& branch.hasZLevel()) {
			indexRiverBedLevel = ++index;
		}

		if (displayOptions.getColor("leftMainChannelLevel") != null
				&& branch.hasLeftMainChannelLevel()) {
			indexLeftMainChannelLevel = ++index;
		}
		if (displayOptions.getColor("rightMainChannelLevel") != null
				&& branch.hasRightMainChannelLevel()) {
			indexRightMainChannelLevel = ++index;
		}
		if (displayOptions.getColor("leftBankLevel") != null
				&& branch.hasLeftBankLevel()) {
			indexLeftBankLevel = ++index;
		}
		if (displayOptions.getColor("rightBankLevel") != null
				&& branch.hasRightBankLevel()) {
			indexRightBankLevel = ++index;
		}
		if (displayOptions.getColor("leftFloodPlainLevel") != null
				&& branch.hasLeftFloodPlainLevel()) {
			indexLeftFloodPlainLevel = ++index;
		}
		if (displayOptions.getColor("rightFloodPlainLevel") != null
				&& branch.hasRightFloodPlainLevel()) {
			indexRightFloodPlainLevel = ++index;
		}
		if (displayOptions.getColor("bottomLayerLevel") != null) {
			// The bottom layer row is added only if the first geometry has at least one bottom Z
			// that is not NaN; the top layer below follows the same rule.
			Geometry geometry = timeSeriesArray.getFirstGeometryDefinition();
			if (geometry != null) {
				boolean hasBottomZ = false;
				for (int i = 0; i < geometry.size(); i++) {
					if (!Double.isNaN(geometry.getBottomZ(i))) {
						hasBottomZ = true;
						break;
					}
				}
				if (hasBottomZ) indexBottomLayerLevel = ++index;
			}
		}
		if (displayOptions.getColor("topLayerLevel") != null) {
			Geometry geometry = timeSeriesArray.getFirstGeometryDefinition();
			if (geometry != null) {
				boolean hasTopZ = false;
				for (int i = 0; i < geometry.size(); i++) {
					if (!Double.isNaN(geometry.getTopZ(i))) {
						hasTopZ = true;
						break;
					}
				}
				if (hasTopZ) indexTopLayerLevel = ++index;
			}
		}
		return index;
	}

	/**
	 * Fills the chart attributes of one extra row; the stroke uses the configured line style with
	 * the shared line width, and the name falls back to the key itself when no label is
	 * configured.
	 */
	private void fillSeriesAttributes(String key, int index) {
		seriesColors[index] = displayOptions.getColor(key);

		String stroke = displayOptions.getLineStyle(key);
		double width = TimeSeriesDisplayOptions.getLineWidth();
		seriesStrokes[index] = SeriesShapes.getStroke(stroke, (float) width);

		String label = displayOptions.getLabel(key);
		if (label == null) label = key;
		seriesNames[index] = label;

		seriesKeys[index] = timeSeriesArray.getHeader();
	}

	/**
	 * Scans every time entry and keeps the smallest and largest value per point. Points are
	 * matched by label only. For example, values 2, NaN and 5 at one point give minimum 2 and
	 * maximum 5.
	 */
	private void fillMinMaxValues(TimeSeriesArray timeSeriesArray) {
		for (int j = 0; j < points.length; j++) {
			// Starting at plus and minus infinity means a point with no value at any time stays
			// infinite, which getTableValue and determineMinMaxValue treat as no value.
			if (indexMinimum > -1) series[indexMinimum][j] = Float.POSITIVE_INFINITY;
			if (indexMaximum > -1) series[indexMaximum][j] = Float.NEGATIVE_INFINITY;
		}
		float[] buffer = Clasz.floats.emptyArray();
		for (int i = 0; i < timeSeriesArray.size(); i++) {
			Coverage coverage = timeSeriesArray.getCoverage(i);
			if (coverage == null) {
				Arrays.fill(buffer, Float.NaN);
			} else {
				if (buffer.length != coverage.getGeometry().size()) buffer = new float[coverage.getGeometry().size()];
				try {
					coverage.read(buffer);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			for (int j = 0; j < points.length; j++) {
				final String label = points[j].getLabel();
				float value = Float.NaN;
				// A null coverage leaves the value NaN, and NaN values never change the minimum or
				// maximum.
				if (coverage != null) {
					int k = coverage.getGeometry().indexOfLabel(label);
					value = (k == -1) ? Float.NaN : buffer[k];
				}
				if ((indexMaximum > -1) && !Float.isNaN(value)) {
					if (value > series[indexMaximum][j]) series[indexMaximum][j] = value;
				}
				if ((indexMinimum > -1) && (!Float.isNaN(value))) {
					if (value < series[indexMinimum][j]) series[indexMinimum][j] =
							value;
				}
			}
		}
	}

	/**
	 * Writes the fixed branch levels of each point into their rows. The river bed is set to NaN
	 * first, so a point without a GeoPoint shows no bed value; the other level rows are not
	 * written for such a point.
	 */
	private void fillBranchCharacteristicsSeriesValues() {
		for (int i = 0; i < points.length; i++) {
			if (indexRiverBedLevel > -1) series[indexRiverBedLevel][i] = Float.NaN;
			GeoPoint geoPoint = points[i].getGeoPoint();
			if (geoPoint != null) {
				if (indexRiverBedLevel > -1) series[indexRiverBedLevel][i] = (float) geoPoint.getZ();
				if (indexLeftMainChannelLevel > -1) {
					series[indexLeftMainChannelLevel][i] = (float) points[i].getLeftMainChannelLevel();
				}
				if (indexRightMainChannelLevel > -1) {
					series[indexRightMainChannelLevel][i] = (float) points[i].getRightMainChannelLevel();
				}
				if (indexLeftBankLevel > -1) {
					series[indexLeftBankLevel][i] = (float) points[i].getLeftBankLevel();
				}
				if (indexRightBankLevel > -1) {
					series[indexRightBankLevel][i] = (float) points[i].getRightBankLevel();
				}
				if (indexLeftFloodPlainLevel > -1) {
					series[indexLeftFloodPlainLevel][i] = (float) points[i].getLeftFloodPlainLevel();
				}
				if (indexRightFloodPlainLevel > -1) {
					series[indexRightFloodPlainLevel][i] = (float) points[i].getRightFloodPlainLevel();
				}
			}
			// Layer levels are read from the first geometry by point position i, not by label.
			if (timeSeriesArray.getFirstGeometryDefinition() != null) {
				if (indexBottomLayerLevel > -1) {
					series[indexBottomLayerLevel][i] = (float) timeSeriesArray.getFirstGeometryDefinition().getBottomZ(i);
				}
				if (indexTopLayerLevel > -1) {
					series[indexTopLayerLevel][i] = (float) timeSeriesArray.getFirstGeometryDefinition().getTopZ(i);
				}
			}
		}
	}

	/**
	 * Scans rows 1 and up only, skipping infinite values; NaN never passes either comparison. For
	 * example, rows {+inf, 3} and {1, 4} give minimum 1 and maximum 4, and when nothing is found
	 * both end as NaN.
	 */
	private void determineMinMaxValue() {
		minProfileSeriesValue = Float.POSITIVE_INFINITY;
		maxProfileSeriesValue = Float.NEGATIVE_INFINITY;

		for (int i = 1, seriesLength = series.length; i < seriesLength; i++) {
			float[] serie = series[i];
			for (int j = 0, pointsLength = serie.length; j < pointsLength; j++) {
				//an infinite value means: no value
				float value = serie[j];
				if (!Float.isInfinite(value) || Float.isNaN(value)) {
					if (value < minProfileSeriesValue) minProfileSeriesValue = value;
					if (value > maxProfileSeriesValue) maxProfileSeriesValue = value;
				}
			}
		}

		if (minProfileSeriesValue == Float.POSITIVE_INFINITY) {
			minProfileSeriesValue = Float.NaN;
		}

		if (maxProfileSeriesValue == Float.NEGATIVE_INFINITY) {
			maxProfileSeriesValue = Float.NaN;
		}
	}

	/**
	 * With a chainage parameter, the branch is copied with the display unit conversion only when
	 * useDisplayUnit is set and a conversion exists. Without one, the chainage unit from the
	 * display options decides; null or "m" keeps the branch points as they are.
	 */
	private static BranchPoint[] getBranchPoints(final Branch branch, FewsTimeSeriesHeader header,
												 TimeSeriesDisplayOptions displayOptions,
												 boolean useDisplayUnit) {
		if (branch == null) return null;
		Parameter chainageParameter = header.getChainageParameter();
		if (chainageParameter != Parameter.NONE) {
			if (!useDisplayUnit) return branch.getBranchPoints();
			if (chainageParameter.getGroup().getDisplayUnitConversion() == null)
				return branch.getBranchPoints();
			return branch
					.createCopyNewChainageUnit(chainageParameter.getGroup().getDisplayUnitConversion())
					.getBranchPoints();
		}

		String unit = displayOptions.getChainageUnit();
		if ((unit == null) || unit.equals("m")) return branch.getBranchPoints();
		return convertMetersToChainageUnits(unit, branch);
	}

	/**
	 * Creates new points with chainage scaled from metres; unknown units use factor 1 but still
	 * yield copies. For example, 1500 m with "km" gives 1.5.
	 */
	private static BranchPoint[] convertMetersToChainageUnits(String unit, Branch branch) {
		BranchPoint[] newBranchPoints = new BranchPoint[branch.getPointsCount()];
		double factor;
		switch (unit) {
			case ("km"):
				factor = 0.001;
				break;
			case ("foot"):
				factor = 3.2808399;
				break;
			case "m":
			default:
				factor = 1;
		}
		for (int i = 0; i < newBranchPoints.length; i++) {
			BranchPoint oldPoint = branch.getPoint(i);

			newBranchPoints[i] = oldPoint.cloneWithNewChainage(oldPoint.getChainage() * factor);
		}
		return newBranchPoints;
	}

	public int getLength() {
		return points.length;
	}

	/**
	 * Uses the branch point chainage only, not the coverage geometry that getChainage may prefer.
	 */
	public Object[] getXValues() {
		Float[] xValues = new Float[points.length];
		for (int i = 0; i < points.length; i++) {
			xValues[i] = (float) points[i].getChainage();
		}
		return xValues;
	}

	public String[] getXDescription() {
		String[] description = new String[points.length];
		for (int i = 0; i < points.length; i++) {
			description[i] = points[i].getDescription();
		}
		return description;
	}

	public double getTableValue(int seriesIndex, int column) {
		float[] serie = series[seriesIndex];
		// Columns past the row length and infinite values, such as min/max points never observed,
		// are reported as NaN.
		if (column >= serie.length) return Double.NaN;
		float value = serie[column];
		if (Float.isInfinite(value)) {
			//an infinite value means: no value
			return Double.NaN;
		}
		return value;
	}

	public double getTableValueAtLastUpdate(int seriesIndex, int column) {
		return getTableValue(seriesIndex, column);
	}

	/**
	 * Every cell gets the flag of the last updated time, whatever the row or column.
	 */
	public byte getTableFlag(int seriesIndex, int column) {
		return currentFlag;
	}

	public boolean hasDatum() {
		TimeSeriesHeader header = timeSeriesArray.getHeader();
		if (!(header instanceof FewsTimeSeriesHeader)) return false;
		return ((FewsTimeSeriesHeader) header).getParameter().getGroup().hasDatum();
	}

	public double getDatum(int seriesIndex) {
		return getLocalDatum(timeSeriesArray);
	}

	/**
	 * Datum is the Z of the header location's GeoPoint for the Long.MAX_VALUE time, narrowed to
	 * float and converted to the display unit when a conversion exists. When the header type, the
	 * datum setting or the GeoPoint is missing, it returns the fixed constant used in the three
	 * early exits.
	 */
	private static double getLocalDatum(TimeSeriesArray timeSeriesArray) {
		TimeSeriesHeader header = timeSeriesArray.getHeader();
		if (!(header instanceof FewsTimeSeriesHeader)) return -9.223372036854776E18;
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
		if (!fewsHeader.getParameter().getGroup().hasDatum()) return -9.223372036854776E18;
		GeoPoint geoPoint = fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE);
		if (geoPoint == null) return -9.223372036854776E18;
		float dz = (float) geoPoint.getZ();
		UnitConversion displayConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
		if (displayConversion == null) return dz;
		return displayConversion.convert(dz);
	}
}
