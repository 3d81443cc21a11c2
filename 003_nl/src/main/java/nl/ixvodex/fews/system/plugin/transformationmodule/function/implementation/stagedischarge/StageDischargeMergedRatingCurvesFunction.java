/*
 * Converts a stage to a discharge by blending two rating curves with a weight input.
 * setFunctionComplexType stores the configuration, which the location and qualifier id getters
 * read, so it must be called before them. setRatingCurves must be called before calculate, which
 * evaluates both curves at the stage and mixes the results. The first curve receives the weight
 * and the second receives its complement. When either curve is not completely original reliable,
 * the result also carries the less reliable of the two conversion flags.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType;
import nl.ixvodex.fews.castor.StageDischargeMergedRatingCurvesComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurvesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurvesLocationIdsAndQualifierIdsProvider;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.EditableByte;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StageDischargeMergedRatingCurvesFunction implements
        Calculation,
        FunctionComplexTypeConsumer,
        RatingCurvesConsumer,
        RatingCurvesLocationIdsAndQualifierIdsProvider {

    private static final Logger log = LogManager.getLogger();

    @Input
    Variable stage = null;

    @Input
    Variable weight = null;

    @Output
    Variable discharge = null;

    private StageDischargeMergedRatingCurvesComplexType stageDischargeMergedRatingCurvesComplexType = null;
    /**
     * Expected to hold exactly two non-null curves; anything else makes calculate output NaN.
     */
    private RatingCurve[] ratingCurves = null;

    /**
     * Reused on every calculate call as out-parameters that the flagged toDischarge fills with the
     * flag of each conversion.
     */
    private final EditableByte outputFlag1 = new EditableByte();
    private final EditableByte outputFlag2 = new EditableByte();

    public void calculate() throws Exception {

        // Check availability of rating curves.
        if (ratingCurves == null || ratingCurves.length != 2 || ratingCurves[0] == null || ratingCurves[1] == null) {
            // A missing curve or a count other than two gives NaN instead of an exception, and the
            // output flag is left as it was.
            discharge.value = Float.NaN;

            if (log.isDebugEnabled()) {
                log.debug("Cannot convert stage to discharge, rating curve(s) missing. Output set to missing value.");
            }

            return;
        }

        // Verify whether the stage and weight input values are available.
        if (Float.isNaN(stage.value) || Float.isNaN(weight.value)) {
            // A missing stage or weight short-circuits to NaN before either curve is evaluated.
            discharge.value = Float.NaN;
            return;
        }

        // Check weight value.
        float weight2 = this.weight.value;
        // Out-of-range weights are clamped and logged rather than rejected, so 1.3 becomes 1 and
        // -0.2 becomes 0. The warning reports the original value read from this.weight.
        if (weight2 < 0 || weight2 > 1) {
            weight2 = Math.min(1, Math.max(weight2, 0));
            log.warn("Invalid weight input value " + this.weight.value +
                    " changed to " + weight2 + ". Values of weight input variable should be within the range [0, 1].");
        }

        float input = stage.value;

        RatingCurve rc1 = ratingCurves[0];
        RatingCurve rc2 = ratingCurves[1];

        boolean qualifier1Reliable = rc1.isCompletelyOriginalReliable();
        boolean qualifier2Reliable = rc2.isCompletelyOriginalReliable();
        // This branch uses the flag-free conversion and leaves discharge.flag untouched. For
        // example, weight 0.25 with curve discharges 10 and 20 gives 0.25*10 + 0.75*20 = 17.5.
        if (qualifier1Reliable && qualifier2Reliable) {
            discharge.value =
                    weight2 * rc1.toDischarge(input) +
                    (1 - weight2) * rc2.toDischarge(input);
        }
        else {
            // Deal with flags.
            float discharge1 = rc1.toDischarge(input, outputFlag1);
            float discharge2 = rc2.toDischarge(input, outputFlag2);
            float weightedDischarge =
                    weight2 * discharge1 +
                    (1 - weight2) * discharge2;
            discharge.value = weightedDischarge;

            // Set output flag: least reliable flag of both rating curve conversions.
            byte flag = TimeSeriesUtils.getLeastReliableFlag(outputFlag1.byteValue(), outputFlag2.byteValue());
            discharge.flag = Flag.get(flag);
        }

        // Diagnostics only: stages outside each curve's own range are reported for the two curves
        // independently.
        if (log.isDebugEnabled()) {
            log.debug("Stage " + input + ", discharge " + discharge.value);
            if (input < rc1.getMinStage()) {
                log.debug("At " + new Date(stage.time) + " the stage value (" + input + ") is lower than the minimum allowed stage value (" + rc1.getMinStage() + ") for ratingCurve1.");
            }
            if (input < rc2.getMinStage()) {
                log.debug("At " + new Date(stage.time) + " the stage value (" + input + ") is lower than the minimum allowed stage value (" + rc2.getMinStage() + ") for ratingCurve2.");
            }
            if (input > rc1.getMaxStage()) {
                log.debug("At " + new Date(stage.time) + " the stage value (" + input + ") is higher than the maximum allowed stage value (" + rc1.getMaxStage() + ") for ratingCurve1.");
            }
            if (input > rc2.getMaxStage()) {
                log.debug("At " + new Date(stage.time) + " the stage value (" + input + ") is higher than the maximum allowed stage value (" + rc2.getMaxStage() + ") for ratingCurve2.");
            }
        }
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {
        if (functionBaseComplexType == null) {
            throw new IllegalArgumentException("functionComplexType is null.");
        }
        // The cast throws ClassCastException for any other configuration type. The id getters
        // dereference this field, so they need this call first.
        this.stageDischargeMergedRatingCurvesComplexType = ((StageDischargeMergedRatingCurvesComplexType) functionBaseComplexType);
    }

    /**
     * Warns on null or on a count other than two but still stores the array, which leaves
     * calculate to output NaN.
     */
    public void setRatingCurves(RatingCurve[] ratingCurves) {

        if (ratingCurves == null) {
            log.warn("No rating curves found. Please check that the rating curves that are configured in this transformation are present as time series in the dataStore.");
        }
        else {
            if (ratingCurves.length != 2) {
                log.warn("Incorrect number of rating curves found. Please check that the rating curves that are configured in this transformation are present as time series in the dataStore.");
            }
        }

        this.ratingCurves = ratingCurves;
    }

    /**
     * Builds one location id per configured rating curve, in configuration order.
     * getRatingCurvesQualifierIds uses the same order, so index i of both arrays describes the
     * same entry.
     */
    public String[] getRatingCurvesLocationIds() {
        MergedRatingCurvesTransformationRatingCurveComplexType[] ratingCurve = stageDischargeMergedRatingCurvesComplexType.getRatingCurve();
        String[] locationIds = new String[ratingCurve.length];
        for (int i = 0; i < ratingCurve.length; i++) {
            locationIds[i] = ratingCurve[i].getLocationId();
        }
        return locationIds;
    }

    public String[] getRatingCurvesQualifierIds() {
        MergedRatingCurvesTransformationRatingCurveComplexType[] ratingCurve = stageDischargeMergedRatingCurvesComplexType.getRatingCurve();
        String[] qualifierIds = new String[ratingCurve.length];
        for (int i = 0; i < ratingCurve.length; i++) {
            qualifierIds[i] = ratingCurve[i].getQualifierId();
        }
        return qualifierIds;
    }
}
