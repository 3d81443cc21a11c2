/*
 * Pairs the stage and discharge parameters of a rating curve in one immutable value. NONE is the
 * shared empty instance, and both of its parameters are Parameter.NONE. Equality compares the two
 * parameters by reference, so two instances are equal only when they hold the same Parameter
 * objects. hashCode combines the parameters' own hash codes, which agree for identical references.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class RatingCurveParameters implements None, FastEquals<RatingCurveParameters> {
    public static final RatingCurveParameters NONE = new RatingCurveParameters();

    private final Parameter ratingCurveStageParameter;
    private final Parameter ratingCurveDischargeParameter;

    @NoneConstructor(ReferencesOtherNones.YES)
    private RatingCurveParameters() {
        this.ratingCurveStageParameter = Parameter.NONE;
        this.ratingCurveDischargeParameter = Parameter.NONE;

    }

    public RatingCurveParameters(final Parameter ratingCurveStageParameter, final Parameter ratingCurveDischargeParameter) {
        this.ratingCurveStageParameter = ratingCurveStageParameter;
        this.ratingCurveDischargeParameter = ratingCurveDischargeParameter;
    }

    public Parameter getRatingCurveStageParameter() {
        return ratingCurveStageParameter;
    }

    public Parameter getRatingCurveDischargeParameter() {
        return ratingCurveDischargeParameter;
    }

    @Override
    public boolean equals(final @Nullable Object other) {
        return this == other ||
                other instanceof RatingCurveParameters && fastEquals((RatingCurveParameters) other);
    }

    @Override
    public boolean fastEquals(final @Nullable RatingCurveParameters other) {
        // A reference comparison, so distinct Parameter objects with equal content count as
        // different here.
        return this == other || other != null &&
                this.ratingCurveStageParameter == other.ratingCurveStageParameter &&
                this.ratingCurveDischargeParameter == other.ratingCurveDischargeParameter;
    }

    @Override
    public int hashCode() {
        int result = ratingCurveStageParameter.hashCode();
        result = 31 * result + ratingCurveDischargeParameter.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Only the NONE instance gets a readable name; others fall back to Object.toString.
        return (this == NONE) ? "NONE" : super.toString();
    }

    @Override
    public boolean isNone() {
        // An identity check, so a separately built instance holding two Parameter.NONE values is
        // not none, even though equals finds it equal to NONE.
        return this == NONE;
    }

}
