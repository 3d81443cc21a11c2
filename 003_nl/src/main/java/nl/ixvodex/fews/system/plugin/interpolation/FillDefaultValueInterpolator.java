/*
 * Fills gaps in a time series with a fixed default value, which may be NaN to mark the gap
 * explicitly missing. Inner gaps are always filled, and start, end and whole-series gaps are
 * filled according to the direction. For grids, one coverage full of the default value is built
 * per geometry and reused. The longest gap allowed comes either from a fixed maxGapLength or from
 * a per-location attribute function.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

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
    private final static Logger log = LogManager.getLogger();
    private final double defaultValue;
    private int maxGapLength;
    private Coverage defaultObjectValue;
    private Geometry defaultGeometry;
    private NumberAttributeFunction maxGapLengthFunction;
    private RegionLocations locations;
    private String extrapolateDirection;
    private String outputComment; // optional

    public void setOutputComment(String outputComment) {
        this.outputComment = outputComment;
    }

    /**
     * A missing direction defaults to "both", and an absent gap length or -1 means unlimited.
     */
    public static FillDefaultValueInterpolator createFromCastor(final SerialInterpolationComplexType complexType) {
        final String extrapolateDirection = complexType.getExtrapolateDirection() == null? "both" : complexType.getExtrapolateDirection().toString();
        final double defaultValue = complexType.getDefaultValue();
        final int maxGapLength = (complexType.hasGapLength() && complexType.getGapLength() != -1) ?
                complexType.getGapLength() : Integer.MAX_VALUE;
        return new FillDefaultValueInterpolator(defaultValue, maxGapLength, extrapolateDirection);
    }

    public FillDefaultValueInterpolator(final double defaultValue, final int maxGapLength, final String extrapolateDirection) {
        if (maxGapLength < 0) {
            throw new IllegalArgumentException("maxGapLength < 0");
        }
        this.defaultValue = defaultValue;
        this.maxGapLength = maxGapLength;
        this.extrapolateDirection=extrapolateDirection;
        if (log.isDebugEnabled()) {
            log.debug("Using Default Value = " + defaultValue + " & Gap Length = " + maxGapLength);
        }
    }

    /**
     * maxGapLength stays 0 here, so the filler relies on maxGapLengthFunction to decide gap
     * limits.
     */
    public FillDefaultValueInterpolator(final double defaultValue, final NumberAttributeFunction maxGapLengthFunction,
                                        RegionLocations locations, final String extrapolateDirection) {
        this.defaultValue = defaultValue;
        this.maxGapLengthFunction = maxGapLengthFunction;
        this.locations = locations;
        this.extrapolateDirection=extrapolateDirection;

    }

    @Override
    public boolean interpolate(final TimeSeriesArray timeSeriesArray) {
        // A non-NaN default for a grid needs a geometry to build the default coverage, so a grid
        // without one is rejected up front.
        if (!Double.isNaN(defaultValue) && timeSeriesArray.isCoverage() && timeSeriesArray.getRequiredGeometry() == null) {
            throw new IllegalArgumentException("!Double.isNaN(defaultValue) && array.getValueType() == TimeSeriesValueType.GRID && array.getDefaultGeometry() == null");
        }
        boolean updated = timeSeriesArray.fillInnerGaps(filler);
        if (extrapolateDirection.equalsIgnoreCase("start"))
            updated |= timeSeriesArray.fillStartGap(filler);
        else if (extrapolateDirection.equalsIgnoreCase("end"))
            updated |= timeSeriesArray.fillEndGap(filler);
        else if (extrapolateDirection.equalsIgnoreCase("both")){
            updated |= timeSeriesArray.fillStartGap(filler);
            updated |= timeSeriesArray.fillEndGap(filler);
            // Only "both" also fills a series that has no values at all.
            updated |= timeSeriesArray.fillCompleteGap(filler);
        }
        return updated;
    }

    private final TimeSeriesArrayFiller filler = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(final TimeSeriesArray array, final int startIndex, final int gapLength) {
            assert startIndex >= 0;
            assert gapLength <= array.size();
            assert gapLength > 0;

            if(isGapLongerThanMaxLength(array, gapLength)) return false;
            // A NaN default stores the gap as missing values; the gap still counts as filled and
            // gets the output comment.
            if (Double.isNaN(defaultValue)) {
                array.setValuesMissing(startIndex, gapLength);
            } else if (array.isScalar()) {
                array.setFloatValues(startIndex, gapLength, (float)defaultValue);
            } else {
                array.setValues(startIndex, gapLength, getDefaultObjectValue(array.getRequiredGeometry()));
            }
            TimeSeriesUtils.setComments(outputComment, startIndex, gapLength, array);
            return true;
        }

        private boolean isGapLongerThanMaxLength(final TimeSeriesArray array, final int gapLength) {
            if(maxGapLengthFunction == null) return gapLength > maxGapLength;

            // The limit is looked up for this array's location, or with a null location when no
            // region locations are given.
            return gapLength > maxGapLengthFunction.getNumber(locations.isEmpty() ? null : locations.get((array.getHeader()).getLocationId()), Long.MAX_VALUE);
        }
    };

    private Coverage getDefaultObjectValue(final Geometry defaultGeometry) {
        // The cached coverage is reused only when the requested geometry equals the one it was
        // built for.
        if (defaultObjectValue != null && this.defaultGeometry != null && this.defaultGeometry.equals(defaultGeometry)) {
            return defaultObjectValue;
        }
        final Geometry coverageGeometry = defaultGeometry;
        final float[] values = new float[coverageGeometry.size()];
        Arrays.fill(values, (float)defaultValue);
        // The geometry is cleared before the new coverage is built, so if building fails the old
        // coverage can never match a later request.
        this.defaultGeometry = null;
        defaultObjectValue = new Coverage(coverageGeometry, values, Float.NaN);
        this.defaultGeometry = defaultGeometry;
        return defaultObjectValue;
    }
}
