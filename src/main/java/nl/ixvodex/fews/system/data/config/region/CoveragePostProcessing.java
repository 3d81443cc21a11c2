/*
 * Describes an immutable post-processing step for coverage data. It holds a point set, an optional
 * shape name, a grid-cell resolver, a post-processing type and four parameters. The create
 * factories validate their arguments and collapse an all-empty configuration into the shared NONE
 * instance, so isNone can be tested by identity. The hash is computed once in the constructor.
 * fastEquals uses it to reject unequal instances early, before the field-by-field comparison.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

@Immutable
public final class CoveragePostProcessing implements None, FastEquals<CoveragePostProcessing> {
    public static final CoveragePostProcessing NONE = new CoveragePostProcessing();

    private final GeoMultiPoints geoMultiPoints;
    @Nullable private final String shapeName;
    private final BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> gridCellResolver;
    private final TimeSeriesPostProcessingType type;
    private final Parameter amplitudeParameter;
    private final Parameter toDirectionParameter;
    private final Parameter fromDirectionParameter;
    private final Parameter zParameter;
    /**
     * Precomputed in the public constructor; NONE uses 0.
     */
    private final int hashCode;

    /**
     * Builds the sentinel: each reference field is itself a NONE constant, and the resolver lambda
     * returns null for any input.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private CoveragePostProcessing() {
        geoMultiPoints = GeoMultiPoints.NONE;
        shapeName = null;
        gridCellResolver = (a, b) -> null;
        type = TimeSeriesPostProcessingType.NONE;
        amplitudeParameter = Parameter.NONE;
        toDirectionParameter = Parameter.NONE;
        fromDirectionParameter = Parameter.NONE;
        zParameter = Parameter.NONE;
        hashCode = 0;
    }

    public CoveragePostProcessing(GeoMultiPoints geoMultiPoints, String shapeName, BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> gridCellResolver,
                                  TimeSeriesPostProcessingType type, Parameter amplitudeParameter,
                                  Parameter toDirectionParameter, Parameter fromDirectionParameter, Parameter zParameter) {
        this.geoMultiPoints = geoMultiPoints;
        this.shapeName = shapeName;
        this.gridCellResolver = gridCellResolver;
        this.type = type;
        this.amplitudeParameter = amplitudeParameter;
        this.toDirectionParameter = toDirectionParameter;
        this.fromDirectionParameter = fromDirectionParameter;
        this.zParameter = zParameter;
        // Folds the point set, type and parameters with multiplier 31 in a fixed order. shapeName
        // and the resolver take no part in the hash. fastEquals does not compare shapeName either,
        // so two instances that differ only in shape name are equal.
        hashCode = 31 * (
                31 * (
                        31 * (
                                31 * (
                                        31 * (
                                                31 * (
                                                        31 * geoMultiPoints.hashCode() + type.hashCode()) +
                                                        geoMultiPoints.hashCode()) + type.hashCode()) + amplitudeParameter.hashCode()) + toDirectionParameter.hashCode())
                        + fromDirectionParameter.hashCode()) + zParameter.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Delegates to fastEquals after a type check, so null and other types give false.
        return obj instanceof CoveragePostProcessing && fastEquals((CoveragePostProcessing) obj);
    }

    @Override
    public boolean fastEquals(@Nullable CoveragePostProcessing that) {
        //noinspection SimplifiableIfStatement
        if (this == that)
            return true;

        if (that == null)
            return false;

        // Unequal cached hashes prove inequality, so the remaining checks run only when the hashes
        // match.
        if (this.hashCode() != that.hashCode())
            return false;

        // Parameters are compared by identity, not with equals.
        if (this.amplitudeParameter != that.amplitudeParameter)
            return false;

        if (this.toDirectionParameter != that.toDirectionParameter)
            return false;

        if (this.fromDirectionParameter != that.fromDirectionParameter)
            return false;

        if (this.zParameter != that.zParameter)
            return false;

        if (!this.geoMultiPoints.fastEquals(that.geoMultiPoints))
            return false;

        // Resolvers are compared with Objects.equals, so the result depends on the resolver's own
        // equals.
        if (!Objects.equals(this.gridCellResolver, that.gridCellResolver))
            return false;

        return this.type == that.type;
    }

    @Override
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

    @Override
    public String toString() {
        // The sentinel prints as NONE; any other instance prints its type.
        if (this == NONE)
            return "NONE";

        return type.toString();
    }

    /**
     * Wraps a single point set in a one-element GeoMultiPoints that uses its own geodatum, or uses
     * GeoMultiPoints.NONE when the point set is empty. It then applies the same validation as the
     * other factory.
     */
    public static CoveragePostProcessing create(GeoMultiPoint geoMultiPoint, String shapeName,
                                                BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> gridCellResolver,
                                                TimeSeriesPostProcessingType type,
                                                Parameter amplitudeParameter, Parameter toDirectionParameter,
                                                Parameter fromDirectionParameter, Parameter zParameter) {
        return CoveragePostProcessing.create(
                geoMultiPoint.isEmpty() ? GeoMultiPoints.NONE : new GeoMultiPoints(geoMultiPoint.getGeoDatum(), new GeoMultiPoint[]{geoMultiPoint}),
                shapeName, gridCellResolver, type, amplitudeParameter, toDirectionParameter, fromDirectionParameter, zParameter);
    }

    public static CoveragePostProcessing create(GeoMultiPoints geoMultiPoints, String shapeName,
                                                BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> gridCellResolver,
                                                TimeSeriesPostProcessingType type,
                                                Parameter amplitudeParameter, Parameter toDirectionParameter,
                                                Parameter fromDirectionParameter, Parameter zParameter) {
        // A type other than NONE needs at least one point. For example, a NONE type with no points
        // passes this check and may then collapse to NONE.
        Arguments.require
                .notNull(gridCellResolver)
                .notNull(amplitudeParameter)
                .notNull(toDirectionParameter)
                .notNull(fromDirectionParameter)
                .not(!type.isNone() && geoMultiPoints.isEmpty());

        //noinspection ConstantConditions
        if ((geoMultiPoints.isEmpty() &&
                type.isNone() &&
                amplitudeParameter.isNone() &&
                toDirectionParameter.isNone() &&
                fromDirectionParameter.isNone() &&
                zParameter.isNone())) {
            // Returned when the points are empty and the type and all four parameters are NONE,
            // whatever the shapeName and resolver are. All such configurations share this one
            // instance.
            return NONE;
        }

        return new CoveragePostProcessing(geoMultiPoints, shapeName, gridCellResolver, type, amplitudeParameter,
                toDirectionParameter, fromDirectionParameter, zParameter);
    }

    public GeoMultiPoints getGeoMultiPoints() {
        return geoMultiPoints;
    }

    @Nullable
    public String getShapeName() {
        return shapeName;
    }

    public BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> getGridCellResolver() {
        return gridCellResolver;
    }

    public TimeSeriesPostProcessingType getType() {
        return type;
    }

    /**
     * Prefers the to-direction parameter and falls back to the from-direction one, which may
     * itself be NONE.
     */
    public Parameter getDirectionParameter() {
        return toDirectionParameter.isNone() ? fromDirectionParameter : toDirectionParameter;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
