/*
 * Spreads a scalar time series over a grid. For each time step, every grid cell inside the
 * polygons gets that step's scalar value and every other cell gets NaN. The resulting coverage is
 * applied to a target series through SpatialTimeSeriesModifierUtils.applySpatialModifier. The grid
 * comes from the target's first geometry definition, so nothing is applied when the target has
 * none or when no cell falls inside the polygons. Period clipping and slice-by-slice index pairing
 * follow the same steps as the spatial copy modifier, and marshall and the stream constructor must
 * keep the same field order.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray.Type;

import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.FloatArrayUtils.fill;
import static nl.ixvodex.util.MathUtils.max;
import static nl.ixvodex.util.MathUtils.min;
import static nl.ixvodex.util.timeseries.SpatialTimeSeriesModifierUtils.applySpatialModifier;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.SCALAR;
import static nl.ixvodex.util.timeseries.TimeSeriesHeader.NONE;
import static nl.ixvodex.util.timeseries.TimeSeriesModifierType.SPATIAL_PROFILE;
import static org.apache.logging.log4j.LogManager.getLogger;

/**
 * Holds a cloned scalar series and its polygons, stored in WGS 1984.
 */
public class SpatialProfileModifier implements TimeSeriesModifier {
    private static final Logger log = getLogger();
    private final TimeSeriesArray timeSeriesArray;
    private final GeoMultiPoints polygons;

    public SpatialProfileModifier(final TimeSeriesArray timeSeriesArray,
                        final GeoMultiPoints polygons) {
        // Only non-empty SCALAR series are accepted; no geometry is required here because the grid
        // is taken from the target when the modifier is applied.
        require.notNull(timeSeriesArray)
                .not(timeSeriesArray.isEmpty())
                .equals(SCALAR, timeSeriesArray.getType())
                .notNull(polygons)
                .isTrue(polygons.getMaxSize() >= 3);
        this.polygons = polygons.convert(GeoDatum.WGS_1984);
        this.timeSeriesArray = timeSeriesArray.clone();
    }

    /**
     * valueType is not used: the series is always read as SCALAR, after the polygons, matching
     * marshall.
     */
    public SpatialProfileModifier(final Type valueType, final FastDataInputStream in, final TimeStep defaultTimeStep, final Geometry defaultGeometry) throws IOException {
        this.polygons = SpatialTimeSeriesModifierUtils.unmarshallPolygons(in);
        this.timeSeriesArray = new TimeSeriesArray(SCALAR, NONE, defaultTimeStep, in, null, null, defaultGeometry);
    }

    public static TimeSeriesModifier.Unmarshaller getUnmarshaller() {
        return (valueType, defaultTimeStep, in, defaultGeometry) -> new SpatialProfileModifier(valueType, in, defaultTimeStep, defaultGeometry);
    }

    @Override
    public Period getPeriod() {
        return timeSeriesArray.getPeriod();
    }

    @Override
    public void applyTo(final TimeSeriesArray timeSeriesArray, final Period intersectionPeriod, final long intersectionEndTime) {
        // The parameter timeSeriesArray shadows the field: this.timeSeriesArray is the scalar
        // source, while the bare name is the target being completed.
        if (this.timeSeriesArray.size == 0) return;

        // Same clipping as the copy modifier: the latest of three starts and the earliest of three
        // ends.
        final long start = max(intersectionPeriod.getStartTime(), this.timeSeriesArray.getStartTime(), timeSeriesArray.getStartTime());
        final long end = min(intersectionPeriod.getEndTime(), this.timeSeriesArray.getEndTime(), intersectionEndTime);

        // No intersection period?
        if (end < start) return;

        // No values to copy?
        final int startIndex = this.timeSeriesArray.firstIndexAfterOrAtTime(start);
        final int endIndex = this.timeSeriesArray.lastIndexBeforeOrAtTime(end);
        if (endIndex < startIndex || startIndex == -1 || endIndex == -1) return;

        // Enforce that the timeSeriesArray has the same intervals.
        assert timeSeriesArray.getTimeStep().equals(this.timeSeriesArray.getTimeStep());

        // Extend downstream time series ...
        timeSeriesArray.ensurePeriod(new Period(start, end));

        // ... and get the corresponding start index (and we know that it will not be -1)
        final int i0 = timeSeriesArray.firstIndexAfterOrAtTime(start);
        assert i0 != -1;

        // Get components of definition time slice
        final Geometry geometry = timeSeriesArray.getFirstGeometryDefinition();
        // Without a geometry definition on the target there is no grid to spread the values over.
        if (geometry == null) return;

        // Get indices of points inside polygon
        final int[] indices = GridUtils.getIndicesInsidePolygon(polygons, geometry);
        // If no cell lies inside the polygons, every slice would be all NaN, so nothing is
        // applied.
        if (indices.length == 0) return;

        // Apply the modifier to each time slice where data is present
        int mod = i0;
        try {
            for (int src = startIndex; src <= endIndex; src++, mod++) {

                // Create new coverage using the definition, initialized to NaN.
                final float value = this.timeSeriesArray.getValue(src);
                // A fresh array is built for each slice; for example, a geometry of 5 cells with
                // indices {1, 3} and value 2.5 gives [NaN, 2.5, NaN, 2.5, NaN].
                final float[] values = new float[geometry.size()];
                fill(values, 0, geometry.size(), Float.NaN);
                for (int index : indices)
                    values[index] = value;

                // Apply spatial modifier
                applySpatialModifier(timeSeriesArray, mod, new Coverage(geometry, values, Float.NaN));
            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions leave applyTo, and slices already
            // written stay in the target.
            log.error("Unable to apply spatial copy modifier, " + ExceptionUtils.getMessage(e));
        }
    }

    @Override
    public void marshall(final DataOutput out) throws IOException {
        SpatialTimeSeriesModifierUtils.marshallPolygons(out, polygons);
        // Polygons are written first, then the series, the order in which the stream constructor
        // reads them.
        timeSeriesArray.marshal(out, out::write, false, false);
    }

    @Override
    public TimeSeriesModifierType getType() {
        return SPATIAL_PROFILE;
    }

    @Override
    public TimeSeriesModifier applyUnitConversion(float scale, float offset) {
        // Converts a clone so this modifier stays unchanged; the polygons passed on are already in
        // WGS 1984.
        final TimeSeriesArray clone = this.timeSeriesArray.clone();
        clone.applyUnitConversion(scale, offset);
        return new SpatialProfileModifier(clone, polygons);
    }

    public GeoMultiPoints getPolygons() {
        return polygons;
    }

    public TimeSeriesArray getTimeSeriesArray() {
        // Returns a copy so callers cannot change the series this modifier applies.
        return timeSeriesArray.clone();
    }

    public String getSummary() {
        // Reports the minimum and maximum over reliable or doubtful values, followed by the
        // polygon summary.
        return timeSeriesArray.getMinReliableOrDoubtful() + "..." +
                timeSeriesArray.getMaxReliableOrDoubtful() + " (" +
                SpatialTimeSeriesModifierUtils.summarizePolygons(polygons) + ")";
    }
}
