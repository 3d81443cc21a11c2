/*
 * Fills gaps in a series with a default value. Inner gaps are always considered, and start, end or
 * complete gaps are added according to extrapolateDirection. The limit on gap length comes either
 * from a fixed maxGapLength or from a per-location NumberAttributeFunction. The filler writes one
 * of three things: missing values for a NaN default, a float for scalar series, or a Coverage that
 * holds the default in every cell over the series' required geometry. That Coverage is cached in
 * defaultObjectValue and defaultGeometry and rebuilt only when the geometry changes.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.util.Arrays;

import nl.ixvodex.fews.castor.SerialInterpolationComplexType;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fills gaps in a time series with a default value.
 */
public class FillDefaultValueInterpolator implements SerialInterpolator {

    private static final Logger log = LogManager.getLogger();
    private final double defaultValue;
    private int maxGapLength;
    private Coverage defaultObjectValue;
    private Geometry defaultGeometry;
    private NumberAttributeFunction maxGapLengthFunction;
    private RegionLocations locations;
    private String extrapolateDirection;
    private String outputComment;

    public void setOutputComment(String outputComment) {
        this.outputComment = outputComment;
    }

    public static FillDefaultValueInterpolator createFromCastor(SerialInterpolationComplexType type) {
        // A missing direction defaults to "both".
        String extrapolateDirection = type.getExtrapolateDirection() == null ? "both" : type.getExtrapolateDirection().toString();
        double defaultValue = type.getDefaultValue();
        // An absent gap length, or -1, means gaps of any length are filled.
        int maxGapLength = type.hasGapLength() && type.getGapLength() != -1 ? type.getGapLength() : Integer.MAX_VALUE;
        return new FillDefaultValueInterpolator(defaultValue, maxGapLength, extrapolateDirection);
    }

    /**
     * Constructor with given default value and max gap length.
     */
    public FillDefaultValueInterpolator(double defaultValue, int maxGapLength, String extrapolateDirection) {
        // A negative limit is rejected.
        if (maxGapLength < 0)
            throw new IllegalArgumentException("maxGapLength < 0");
        this.defaultValue = defaultValue;
        this.maxGapLength = maxGapLength;
        this.extrapolateDirection = extrapolateDirection;
        if (log.isDebugEnabled())
            log.debug("Using Default Value = " + defaultValue + " & Gap Length = " + maxGapLength);
    }

    /**
     * Constructor with given default value and NumberFunction specifying the max gap length.
     */
    public FillDefaultValueInterpolator(double defaultValue, NumberAttributeFunction maxGapLengthFunction, RegionLocations locations, String extrapolateDirection) {
        // maxGapLength stays 0 here, but it is not consulted, because isGapLongerThanMaxLength
        // uses the function whenever it is non-null.
        this.defaultValue = defaultValue;
        this.maxGapLengthFunction = maxGapLengthFunction;
        this.locations = locations;
        this.extrapolateDirection = extrapolateDirection;
    }

    /** @see SerialInterpolator#interpolate */
    @Override
    public boolean interpolate(TimeSeriesArray array) {
        // A non-NaN default on a coverage series needs a geometry to build the default coverage
        // from.
        if (!Double.isNaN(defaultValue) && array.isCoverage() && array.getRequiredGeometry() == null)
            throw new IllegalArgumentException("!Double.isNaN(defaultValue) && array.getValueType() == TimeSeriesValueType.GRID && array.getDefaultGeometry() == null");
        boolean fillInnerGaps = array.fillInnerGaps(filler);

        // The direction is matched without regard to case, and a value other than start, end or
        // both fills inner gaps only. For "both", the non-short-circuit | makes all three fill
        // calls run.
        if (extrapolateDirection.equalsIgnoreCase("start"))
            fillInnerGaps |= array.fillStartGap(filler);
        else if (extrapolateDirection.equalsIgnoreCase("end"))
            fillInnerGaps |= array.fillEndGap(filler);
        else if (extrapolateDirection.equalsIgnoreCase("both"))
            fillInnerGaps |= array.fillStartGap(filler) | array.fillEndGap(filler) | array.fillCompleteGap(filler);
        // The result is true if any of the fill calls reported filling.
        return fillInnerGaps;
    }

    /** Fills a gap with the default value, if it's not too long. */
    private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(TimeSeriesArray array, int startIndex, int gapLength) {
            assert startIndex >= 0;
            assert gapLength <= array.size();
            assert gapLength > 0;
            // A gap over the limit is left as it is, and the filler reports false for it.
            if (isGapLongerThanMaxLength(array, gapLength))
                return false;
            // A NaN default marks the gap as missing rather than writing a number.
            if (Double.isNaN(defaultValue))
                array.setValuesMissing(startIndex, gapLength);
            else if (array.isScalar())
                array.setFloatValues(startIndex, gapLength, (float) defaultValue);
            else
                array.setValues(startIndex, gapLength, getDefaultObjectValue(array.getRequiredGeometry()));
            TimeSeriesUtils.setComments(outputComment, startIndex, gapLength, array); // setting the OUTPUT comment on the timeseries
            return true;
        }

        private boolean isGapLongerThanMaxLength(TimeSeriesArray array, int gapLength) {
            if (maxGapLengthFunction == null)
                return gapLength > maxGapLength;
            // With no region locations, a null location is passed. The function is evaluated at
            // Long.MAX_VALUE. If it yields NaN, gapLength > NaN is false, so the gap is filled.
            return gapLength > maxGapLengthFunction.getNumber((locations.isEmpty() ? null : locations.get(array.getHeader().getLocationId())), Long.MAX_VALUE);
        }

    };

    private Coverage getDefaultObjectValue(Geometry defaultGeometry) {
        // The cached coverage is reused only while the requested geometry equals the one it was
        // built for.
        if (defaultObjectValue != null && this.defaultGeometry != null && this.defaultGeometry.equals(defaultGeometry))
            return defaultObjectValue;
        Geometry geometry = defaultGeometry;
        float[] values = new float[geometry.size()];
        Arrays.fill(values, (float) defaultValue);
        // Clearing the cached geometry first means that, if building the Coverage throws, the old
        // coverage can no longer match on the next call.
        this.defaultGeometry = null;
        defaultObjectValue = new Coverage(geometry, values, Float.NaN);
        this.defaultGeometry = defaultGeometry;
        return defaultObjectValue;
    }

}
