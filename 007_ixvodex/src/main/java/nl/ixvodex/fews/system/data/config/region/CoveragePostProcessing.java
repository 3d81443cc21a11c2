/*
 * Immutable setting for post-processing coverage data at a set of geographic points. It holds a
 * point set, a function from a geometry and that set to a pair of an int array and a double array,
 * a post-processing type, and amplitude, to-direction, from-direction and z parameters. create
 * checks the arguments and returns the shared NONE instance when all of them have default values.
 * The constructor stores the values as given and precomputes the hash.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Objects;
import java.util.function.BiFunction;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;

public class CoveragePostProcessing {
    /**
     * Empty WGS 1984 point set, type NONE, all parameters NONE and no resolver.
     */
    public static final CoveragePostProcessing NONE = new CoveragePostProcessing(EmptyGeoMultiPoint.WGS_1984, null,
            TimeSeriesPostProcessingType.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE);

    private final GeoMultiPoint geoMultiPoint;
    private final BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> gridCellResolver;

    private final TimeSeriesPostProcessingType type;
    private final Parameter amplitudeParameter;
    private final Parameter toDirectionParameter;
    private final Parameter fromDirectionParameter;
    private final Parameter zParameter;

    private final int hashCode;

    public CoveragePostProcessing(final GeoMultiPoint geoMultiPoint, final BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> gridCellResolver, final TimeSeriesPostProcessingType type, final Parameter amplitudeParameter, final Parameter toDirectionParameter, final Parameter fromDirectionParameter, final Parameter zParameter) {
        this.geoMultiPoint = geoMultiPoint;
        this.gridCellResolver = gridCellResolver;
        this.type = type;
        this.amplitudeParameter = amplitudeParameter;
        this.toDirectionParameter = toDirectionParameter;
        this.fromDirectionParameter = fromDirectionParameter;
        this.zParameter = zParameter;
        // The resolver is left out of the hash, so instances differing only in resolver share a
        // hash and are separated by equals.
        int result = geoMultiPoint.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + geoMultiPoint.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + amplitudeParameter.hashCode();
        result = 31 * result + toDirectionParameter.hashCode();
        result = 31 * result + fromDirectionParameter.hashCode();
        result = 31 * result + zParameter.hashCode();
        hashCode = result;
    }

    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (hashCode() != other.hashCode()) return false;
        if (CoveragePostProcessing.class != other.getClass()) return false;
        return this.equals((CoveragePostProcessing) other);
    }

    public boolean equals(final CoveragePostProcessing other) {
        if (this == other) return true;
        if (other == null) return false;
        if (this.hashCode() != other.hashCode()) return false;
        // Parameters are compared by reference, so equal but distinct Parameter objects make two
        // settings unequal.
        if (this.amplitudeParameter != other.amplitudeParameter) return false;
        if (this.toDirectionParameter != other.toDirectionParameter) return false;
        if (this.fromDirectionParameter != other.fromDirectionParameter) return false;
        if (this.zParameter != other.zParameter) return false;
        if (!this.geoMultiPoint.equals(other.geoMultiPoint)) return false;
        // Objects.equals copes with NONE's null resolver; for a resolver that does not define
        // equals this is a reference comparison.
        if (!Objects.equals(this.gridCellResolver, other.gridCellResolver)) return false;
        return type == other.type;
    }

    public int hashCode() {
        return hashCode;
    }

    public Parameter getAmplitudeParameter() {
        return amplitudeParameter;
    }

    public Parameter getToDirectionParameter() {
        return toDirectionParameter;
    }

    public Parameter getFromDirectionParameter() {
        return fromDirectionParameter;
    }

    public Parameter getZParameter() {
        return zParameter;
    }

    /**
     * Any other instance prints only its type, so settings with different points or parameters can
     * print alike.
     */
    public String toString() {
        if (this == NONE) return "NONE";
        return type.toString();
    }

    /**
     * Requires a non-null resolver and non-null amplitude and direction parameters, plus at least
     * one point whenever the type is not NONE. When all values are defaults, NONE is returned and
     * the given resolver is dropped.
     */
    public static CoveragePostProcessing create(
            final GeoMultiPoint geoMultiPoint, final BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> gridCellResolver, final TimeSeriesPostProcessingType type, final Parameter amplitudeParameter, final Parameter toDirectionParameter, final Parameter fromDirectionParameter, final Parameter zParameter) {

        Arguments.require.notNull(gridCellResolver)
                .notNull(amplitudeParameter)
                .notNull(toDirectionParameter)
                .notNull(fromDirectionParameter)
                .not(type != TimeSeriesPostProcessingType.NONE && geoMultiPoint.isEmpty());
        if (geoMultiPoint == EmptyGeoMultiPoint.WGS_1984 &&
                type == TimeSeriesPostProcessingType.NONE &&
                amplitudeParameter == Parameter.NONE &&
                toDirectionParameter == Parameter.NONE &&
                fromDirectionParameter == Parameter.NONE &&
                zParameter == Parameter.NONE)
            return NONE;

        return new CoveragePostProcessing(geoMultiPoint, gridCellResolver, type, amplitudeParameter, toDirectionParameter, fromDirectionParameter, zParameter);

    }

    public GeoMultiPoint getGeoMultiPoint() {
        return geoMultiPoint;
    }

    public BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> getGridCellResolver() {
        return gridCellResolver;
    }

    public TimeSeriesPostProcessingType getType() {
        return type;
    }

    /**
     * Prefers the to-direction parameter, falls back to from-direction, and yields Parameter.NONE
     * when neither is set.
     */
    public Parameter getDirectionParameter() {
        return toDirectionParameter != Parameter.NONE ? toDirectionParameter : fromDirectionParameter;
    }
}
