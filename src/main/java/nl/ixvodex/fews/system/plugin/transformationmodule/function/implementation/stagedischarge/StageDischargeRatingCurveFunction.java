/*
 * Converts stage to discharge through a RatingCurve object that is handed in with setRatingCurve.
 * The function configuration, set with setFunctionComplexType, is the source of the location and
 * qualifier ids returned by the provider methods. Both provider methods cast that configuration,
 * so it must be a StageDischargeRatingCurveComplexType and must be set before they are called.
 * calculate needs only the curve. Without a curve it writes NaN instead of failing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargeRatingCurveComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurveConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurveLocationIdProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.log4j.Logger;

public class StageDischargeRatingCurveFunction implements SingleTimeFunction, RatingCurveConsumer, FunctionComplexTypeConsumer, RatingCurveLocationIdProvider {
    private final static Logger log = Logger.getLogger(StageDischargeTableFunction.class);

    /**
     * These fields are package-private, so classes in the same package can set the stage and read
     * the discharge directly.
     */
    InputVariable input = new InputVariable();
    OutputVariable output = new OutputVariable();

    private FunctionBaseComplexType functionComplexType = null;
    private RatingCurve ratingCurve = null;


    public StageDischargeRatingCurveFunction() {
    }


    @Override
    public void calculate() throws WorkflowPluginException {
        // A missing curve is not an error: the output becomes NaN and the only trace is a debug
        // message.
        if (ratingCurve == null) {
            output.value = Float.NaN;
            if (log.isDebugEnabled()) {
                log.debug("Can not convert stage to discharge, rating curve missing");
            }
        } else {
            output.value = ratingCurve.toDischarge(input.value);
            if (log.isDebugEnabled()) {
                log.debug("Stage " + input.value + " Discharge " + output.value);
                // A stage below the curve minimum is only reported. The value returned by
                // toDischarge is kept either way.
                if (input.value < ratingCurve.getMinStage()) {
                    log.debug("At " + new Date(input.time) + " the stage value (" + input.value + ") is lower than the minimum allowed stage value(" + ratingCurve.getMinStage() + ')');
                }
            }
        }
    }

    @Override
    public void init() throws WorkflowPluginException {

    }


    @Override
    public void setRatingCurve(RatingCurve ratingCurve) {
        this.ratingCurve = ratingCurve;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        this.functionComplexType = functionComplexType;
    }

    @Override
    public String provideRatingCurveLocationId() {
        // If setFunctionComplexType was never called, the cast yields null and the next line
        // throws a NullPointerException; a different configuration type throws a
        // ClassCastException.
        StageDischargeRatingCurveComplexType stageDischargeRatingCurveComplexType = (StageDischargeRatingCurveComplexType) functionComplexType;

        if (stageDischargeRatingCurveComplexType.getRatingCurve() != null) {
            return stageDischargeRatingCurveComplexType.getRatingCurve().getLocationId();
        } else
            return null;
    }


    @Override
    public String provideQualifierId() {
        StageDischargeRatingCurveComplexType stageDischargeRatingCurveComplexType = (StageDischargeRatingCurveComplexType) functionComplexType;

        // Returns null when the configuration has no rating curve or the curve has no qualifier.
        if (stageDischargeRatingCurveComplexType.getRatingCurve() != null && stageDischargeRatingCurveComplexType.getRatingCurve().getQualifierId() != null) {
            return stageDischargeRatingCurveComplexType.getRatingCurve().getQualifierId();
        } else
            return null;
    }
}
