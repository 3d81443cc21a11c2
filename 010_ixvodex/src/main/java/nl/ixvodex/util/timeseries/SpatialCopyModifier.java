/*
 * Holds a cloned coverage time series together with polygons, a plot name, a forecast time and
 * ensemble identifiers, and copies its coverage slices into a target time series. applyTo clips
 * the period against the target and the given intersection, extends the target to cover it, then
 * hands each source slice to SpatialTimeSeriesModifierUtils.applySpatialModifier at the matching
 * target index. marshall and the stream constructor write and read the same fields in the same
 * order, so the two must change together. applyUnitConversion returns a new modifier rather than
 * altering this one.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray.Type;

import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.MathUtils.max;
import static nl.ixvodex.util.MathUtils.min;
import static nl.ixvodex.util.timeseries.SpatialTimeSeriesModifierUtils.applySpatialModifier;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.COVERAGE;
import static nl.ixvodex.util.timeseries.TimeSeriesHeader.NONE;
import static nl.ixvodex.util.timeseries.TimeSeriesModifierType.SPATIAL_COPY;
import static org.apache.logging.log4j.LogManager.getLogger;

/**
 * Copies a spatial time series into another one,
 * within the given geographical area of interest.
 * Indicators are added to identify the source of the
 * time series array.
 */
public class SpatialCopyModifier implements TimeSeriesModifier {
    private static final Logger log = getLogger();

    /**
     * Private clone of the caller's array, so later changes made by the caller do not alter what
     * this modifier copies.
     */
    private final TimeSeriesArray timeSeriesArray;
    private final GeoMultiPoints polygons;
    private final String plotName;
    private final long forecastTime;
    private final String ensembleId;
    private final String ensembleMemberId;

    public SpatialCopyModifier(final TimeSeriesArray timeSeriesArray,
                               final GeoMultiPoints polygons,
                               final String plotName,
                               final long forecastTime,
                               final String ensembleId,
                               final String ensembleMemberId) {
        // Rejects anything but a non-empty COVERAGE series that has a geometry, and polygons whose
        // getMaxSize is below three.
        require.notNull(timeSeriesArray)
                .not(timeSeriesArray.isEmpty())
                .notNull(timeSeriesArray.getRequiredGeometry())
                .equals(COVERAGE, timeSeriesArray.getType())
                .notNull(polygons)
                .isTrue(polygons.getMaxSize() >= 3);

        // Polygons are stored in WGS 1984, whatever datum the caller used.
        this.polygons = polygons.convert(GeoDatum.WGS_1984);

        this.timeSeriesArray = timeSeriesArray.clone();
        this.plotName = plotName;
        this.forecastTime = forecastTime;
        this.ensembleId = ensembleId;
        this.ensembleMemberId = ensembleMemberId;
    }

    // Constructor used by the unmarshaller.
    public SpatialCopyModifier(final Type valueType, final FastDataInputStream in, final TimeStep defaultTimeStep, Geometry geometry) throws IOException {
        // Fields are read in exactly the order marshall writes them, with the series last;
        // changing one side without the other misreads every following field.
        this.polygons = SpatialTimeSeriesModifierUtils.unmarshallPolygons(in);
        this.plotName = in.readUTF();
        this.forecastTime = in.readLong();
        this.ensembleId = in.readUTF();
        this.ensembleMemberId = in.readUTF();
        this.timeSeriesArray = new TimeSeriesArray(valueType, NONE, defaultTimeStep, in, null, null, geometry);
    }

    @Override
    public Period getPeriod() {
        return timeSeriesArray.getPeriod();
    }

    @Override
    public void applyTo(TimeSeriesArray toComplete, Period intersectionPeriod, long intersectionEndTime) {
        if (timeSeriesArray.size == 0) return;

        // The window is the latest of three starts and the earliest of three ends; for example,
        // intersection 10..50, source 20..60, target start 0 and intersectionEndTime 40 give start
        // 20 and end 40.
        final long start = max(intersectionPeriod.getStartTime(), timeSeriesArray.getStartTime(), toComplete.getStartTime());
        final long end = min(intersectionPeriod.getEndTime(), timeSeriesArray.getEndTime(), intersectionEndTime);

        // No intersection period?
        if (end < start) return;

        // No values to copy?
        final int startIndex = timeSeriesArray.firstIndexAfterOrAtTime(start);
        final int endIndex = timeSeriesArray.lastIndexBeforeOrAtTime(end);
        // The code treats -1 as no matching sample on that side of the bound, and endIndex <
        // startIndex as no sample falling inside [start, end].
        if (endIndex < startIndex || startIndex == -1 || endIndex == -1) return;

        // Enforce that the toComplete has the same intervals.
        assert toComplete.getTimeStep().equals(timeSeriesArray.getTimeStep());

        // Extend downstream time series ...
        toComplete.ensurePeriod(new Period(start, end));

        // ... and get the corresponding start index (and we know that it will not be -1)
        int i0 = toComplete.firstIndexAfterOrAtTime(start);
        assert i0 != -1;

        // Apply the modifier to each time slice where data is present
        int mod = i0;
        // src and mod advance together, one slot per step, which only lines up because both series
        // share the time step asserted above.
        try {
            for (int src = startIndex; src <= endIndex; src++, mod++)
                applySpatialModifier(toComplete, mod, timeSeriesArray.getCoverage(src));
        } catch (final Exception e) {
            // Any exception stops the loop and is only logged; slices already written before it
            // stay in the target.
            log.error("Unable to apply spatial copy modifier, " + ExceptionUtils.getMessage(e));
        }
    }

    public static Unmarshaller getUnmarshaller() {
        // The lambda's parameter order differs from the constructor's, so in and defaultTimeStep
        // are swapped when passed on.
        return (valueType, defaultTimeStep, in, geometry) -> new SpatialCopyModifier(valueType, in, defaultTimeStep, geometry);
    }

    @Override
    public void marshall(final DataOutput out) throws IOException {
        // Write order must match the stream constructor: polygons, plot name, forecast time,
        // ensemble id, member id, then the series.
        SpatialTimeSeriesModifierUtils.marshallPolygons(out, polygons);
        out.writeUTF(plotName);
        out.writeLong(forecastTime);
        out.writeUTF(ensembleId);
        out.writeUTF(ensembleMemberId);
        timeSeriesArray.marshal(out, out::write, false, true);
    }

    @Override
    public TimeSeriesModifierType getType() {
        return SPATIAL_COPY;
    }

    @Override
    public TimeSeriesModifier applyUnitConversion(float scale, float offset) {
        // Converts a clone so this modifier stays unchanged; the new instance passes the
        // constructor checks again and is cloned once more there.
        final TimeSeriesArray clone = this.timeSeriesArray.clone();
        clone.applyUnitConversion(scale, offset);
        return new SpatialCopyModifier(clone, polygons, plotName, forecastTime, ensembleId, ensembleMemberId);
    }

    public GeoMultiPoints getPolygons() {
        return polygons;
    }

    public String getPlotName() {
        return plotName;
    }

    public long getForecastTime() {
        return forecastTime;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }

    public String getSummary(final FastDateFormat dateFormat) {
        return getSummary(dateFormat, plotName, forecastTime, getPeriod(), ensembleId, ensembleMemberId, polygons);
    }

    public static String getSummary(FastDateFormat dateFormat, String plotName, long forecastTime, Period period, String ensembleId, String ensembleMemberId, GeoMultiPoints polygons) {
        // The ensemble part is added only when the ensemble id is not "main" and the member id is
        // not "0"; for example, "main" with member "3" omits it, while "E1" with member "3" adds
        // "E1$3 ".
        return plotName + " " + (!ensembleId.equals("main") && !ensembleMemberId.equals("0") ? ensembleId + "$" + ensembleMemberId + " " : "") +
                "(T0: " + dateFormat.format(forecastTime) + ") - " + SpatialTimeSeriesModifierUtils.summarizePeriod(period, dateFormat) +
                " (" + SpatialTimeSeriesModifierUtils.summarizePolygons(polygons) + ")";
    }
}
