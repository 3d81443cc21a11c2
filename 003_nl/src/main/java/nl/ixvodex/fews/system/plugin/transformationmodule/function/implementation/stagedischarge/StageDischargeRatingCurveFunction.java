/*
 * Converts a stage to a discharge with a single rating curve. setFunctionComplexType stores the
 * configuration, which the location and qualifier id getters read to name the wanted curve.
 * setRatingCurves then keeps the first supplied curve and caches whether it is completely original
 * reliable. calculate uses that cached value to pick either the plain or the flag-producing
 * conversion.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType;
import nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexTypeChoice;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurvesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurvesLocationIdsAndQualifierIdsProvider;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.EditableByte;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StageDischargeRatingCurveFunction implements
                                               Calculation,
                                               RatingCurvesConsumer,
                                               FunctionComplexTypeConsumer,
                                               RatingCurvesLocationIdsAndQualifierIdsProvider {

    private static final Logger log = LogManager.getLogger();

    @Input
    Variable input = null;

    @Output
    Variable output = null;

    private nl.ixvodex.fews.castor.FunctionBaseComplexType functionComplexType = null;
    private RatingCurve ratingCurve = null;
    /**
     * Cached in setRatingCurves so calculate does not query the curve on each call. It is false
     * whenever no curve is set.
     */
    private boolean completelyOriginalReliable = false;

    /**
     * Reused out-parameter that the flagged toDischarge fills on each call.
     */
    private final EditableByte outputFlag = new EditableByte();

    public void calculate() throws Exception {

        if (ratingCurve == null) {
            // Without a curve the output is NaN and its flag is left unchanged.
            output.value = Float.NaN;
            if (log.isDebugEnabled()) {
                log.debug("Can not convert stage to discharge, rating curve missing");
            }
            return;
        }

        // Reliable curves use the plain conversion and leave output.flag as it was. Otherwise the
        // flag reported by the conversion becomes the output flag.
        if (completelyOriginalReliable) {
            output.value = ratingCurve.toDischarge(input.value);
        } else {
            output.value = ratingCurve.toDischarge(input.value, outputFlag);
            output.flag = Flag.get(outputFlag.byteValue());
        }

        if (log.isDebugEnabled()) {
            log.debug("Stage " + input.value + " Discharge " + output.value);
            if (input.value < ratingCurve.getMinStage()) {
                log.debug("At " + new Date(input.time) + " the stage value (" + input.value + ") is lower than the minimum allowed stage value(" + ratingCurve.getMinStage() + ")");
            }
            if (input.value > ratingCurve.getMaxStage()) {
                log.debug("At " + new Date(input.time) + " the stage value (" + input.value + ") is higher than the maximum allowed stage value(" + ratingCurve.getMaxStage() + ")");
            }
        }
    }

    /**
     * Only the first curve is used and any further elements are ignored. A null or empty array
     * clears the curve, so calculate outputs NaN.
     */
    public void setRatingCurves(RatingCurve[] ratingCurves) {
        if (ratingCurves != null && ratingCurves.length > 0) {
            ratingCurve = ratingCurves[0];
        } else {
            ratingCurve = null;
        }
        completelyOriginalReliable = ratingCurve != null && ratingCurve.isCompletelyOriginalReliable();
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {
        this.functionComplexType = functionBaseComplexType;
    }

    public String[] getRatingCurvesLocationIds() {
        // The cast requires setFunctionComplexType to have stored a
        // StageDischargeRatingCurveComplexType. If nothing was stored, the choice lookup throws
        // NullPointerException.
        StageDischargeRatingCurveComplexType coefficients = (StageDischargeRatingCurveComplexType) functionComplexType;
        StageDischargeRatingCurveComplexTypeChoice rc = coefficients.getStageDischargeRatingCurveComplexTypeChoice();
        // Returns null when no choice is configured, or when the choice has no nested rating curve
        // with a location id; otherwise returns a single-element array.
        if (rc == null){
            return null;
        }
        else if (rc.getRatingCurve() != null && rc.getRatingCurve().getLocationId() != null){
            return new String[] { rc.getRatingCurve().getLocationId() };
        }

        return null;
    }

    public String[] getRatingCurvesQualifierIds() {
        StageDischargeRatingCurveComplexType coefficients = (StageDischargeRatingCurveComplexType) functionComplexType;
        StageDischargeRatingCurveComplexTypeChoice rc = coefficients.getStageDischargeRatingCurveComplexTypeChoice();
        if (rc == null){
            return null;
        }
        else if (rc.getRatingCurve()!= null && rc.getRatingCurve().getQualifierId() != null){
            return new String[] { rc.getRatingCurve().getQualifierId() };
        }
        else if (coefficients.getStageDischargeRatingCurveComplexTypeChoice().getQualifierId() != null) {
            return new String[] { coefficients.getStageDischargeRatingCurveComplexTypeChoice().getQualifierId()};
        }
        return null;
    }
}
