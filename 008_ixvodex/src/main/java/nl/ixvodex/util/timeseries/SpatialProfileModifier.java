/*
 * Holds a scalar time series and a set of polygons, and stamps each scalar value onto the grid
 * cells that fall inside the polygons. applyTo clips its own series to the requested range, the
 * target's start and the given end time. For each remaining step it builds a full-grid profile:
 * the value inside the polygons and NaN elsewhere. It passes that profile to
 * SpatialTimeSeriesModifierUtils.applySpatialModifier at the matching target index. The polygons
 * are written and read before the series, so both constructors and marshall must keep that order.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.FastDataInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpatialProfileModifier implements TimeSeriesModifier {

    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesArray timeSeriesArray;
    private final GeoMultiPoints polygons;

    public SpatialProfileModifier(final TimeSeriesArray timeSeriesArray, final GeoMultiPoints polygons) {
        // The series must be non-null, non-empty and SCALAR, and polygons.getMaxSize() must be at
        // least 3; otherwise construction fails here.
        Arguments.require.notNull(timeSeriesArray).not(timeSeriesArray.isEmpty())
                .equals(TimeSeriesArray.Type.SCALAR, timeSeriesArray.getType())
                .notNull(polygons).isTrue(polygons.getMaxSize() >= 3);

        // Polygons are converted to WGS 1984 on this path, so getPolygons and marshall see them in
        // that datum.
        this.polygons = polygons.convert(GeoDatum.WGS_1984);
        // A clone is stored rather than the caller's array; getTimeSeriesArray hands out a clone
        // as well.
        this.timeSeriesArray = timeSeriesArray.clone();
    }

    /**
     * The type argument is ignored and the series is always read as SCALAR. The polygons come
     * first in the stream, matching the order marshall writes them.
     */
    public SpatialProfileModifier(final TimeSeriesArray.Type type, final FastDataInputStream fdis, final TimeStep step, final Geometry requiredGeometry) throws IOException {
        polygons = SpatialTimeSeriesModifierUtils.unmarshallPolygons(fdis);
        timeSeriesArray = new TimeSeriesArray<>(TimeSeriesArray.Type.SCALAR, TimeSeriesHeader.NONE, step, fdis, null, null, requiredGeometry);
    }

    public static TimeSeriesModifier.Unmarshaller getUnmarshaller() {
        return (type, timeStep, fdis, requiredGeometry) -> new SpatialProfileModifier(type, fdis, timeStep, requiredGeometry);
    }

    @Override
    public Period getPeriod() {
        return timeSeriesArray.getPeriod();
    }

    @Override
    public boolean applyTo(final TimeSeriesArray timeSeriesArray, final Period timesRange, long endTime) {
        if (this.timeSeriesArray.size == 0) return false;
        // The window is the intersection of four bounds. For example, a range 0..100, this series
        // 10..50, a target starting at 20 and endTime 40 give the window 20..40.
        final long timesRangeStartTime = MathUtils.max(timesRange.getStartTime(), this.timeSeriesArray.getStartTime(), timeSeriesArray.getStartTime());
        final long timesRangeEndTime = MathUtils.min(timesRange.getEndTime(), this.timeSeriesArray.getEndTime(), endTime);
        if (timesRangeEndTime < timesRangeStartTime) return false;

        // These indices refer to this modifier's own series; -1 means no step lies on that side of
        // the bound.
        final int startIndex = this.timeSeriesArray.firstIndexAfterOrAtTime(timesRangeStartTime);
        final int endIndex = this.timeSeriesArray.lastIndexBeforeOrAtTime(timesRangeEndTime);
        if (endIndex < startIndex) return false;
        if (startIndex == -1 || endIndex == -1) return false;

        // Equal time steps let i and discTimeInIndex advance in lockstep below, one step each per
        // iteration.
        assert ((Object) timeSeriesArray.getTimeStep()).equals(this.timeSeriesArray.getTimeStep());

        // The target is grown to the window first, so firstIndexAfterOrAtTime finds an index for
        // the start time.
        timeSeriesArray.ensurePeriod(new Period(timesRangeStartTime, timesRangeEndTime));
        int discTimeInIndex = timeSeriesArray.firstIndexAfterOrAtTime(timesRangeStartTime);
        assert discTimeInIndex != -1;

        Geometry geometryDefinition = timeSeriesArray.getFirstGeometryDefinition();
        if (geometryDefinition == null) return false;

        // The result lists flat grid indices into a profile of geometryDefinition.size() cells;
        // with no cell inside the polygons there is nothing to write.
        int[] geometryIndices = GridUtils.getIndicesInsidePolygon(polygons, geometryDefinition);
        if (geometryIndices.length == 0) return false;

        try {
            for (int i = startIndex; i <= endIndex; i++, discTimeInIndex++) {
                float value = this.timeSeriesArray.getValue(i);
                // A new NaN-filled profile is built for each step, so cells outside the polygons
                // stay NaN in each coverage passed on.
                float[] profile = new float[geometryDefinition.size()];
                FloatArrayUtils.fill(profile, 0, geometryDefinition.size(),  Float.NaN);
                for (int geometryIndex : geometryIndices) profile[geometryIndex] = value;
                SpatialTimeSeriesModifierUtils.applySpatialModifier(timeSeriesArray, discTimeInIndex, new Coverage(geometryDefinition, profile, Float.NaN));
            }
        } catch (IOException e) {
            // An IOException ends the loop and is only logged; the method still returns true.
            log.error("Unable to apply spatial copy modifier, " + ExceptionUtils.getMessage(e));
        }

        return true;
    }

    @Override
    public void marshall(final DataOutput dout) throws IOException {
        SpatialTimeSeriesModifierUtils.marshallPolygons(dout, polygons);
        timeSeriesArray.marshal(dout, dout::write, false, false);
    }

    @Override
    public TimeSeriesModifierType getType() {
        return TimeSeriesModifierType.SPATIAL_PROFILE;
    }

    @Override
    public TimeSeriesModifier applyUnitConversion(float factor, float offset) {
        final TimeSeriesArray newTimeSeriesArray = timeSeriesArray.clone();
        newTimeSeriesArray.applyUnitConversion(factor, offset);
        // Goes through the public constructor, so the converted series is cloned and checked
        // again, and the polygons are converted again.
        return new SpatialProfileModifier(newTimeSeriesArray, polygons);
    }

    public GeoMultiPoints getPolygons() {
        return polygons;
    }

    public TimeSeriesArray getTimeSeriesArray() {
        return timeSeriesArray.clone();
    }

    /**
     * Formats as min...max followed by the polygon summary in parentheses.
     */
    public String getSummary() {
        return timeSeriesArray.getMinReliableOrDoubtful() + "..." + timeSeriesArray.getMaxReliableOrDoubtful() + " (" + SpatialTimeSeriesModifierUtils.summarizePolygons(polygons) + ")";
    }
}
