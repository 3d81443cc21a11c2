/*
 * Turns the table records of a coefficient set into a TableRatingCurve and uses it to convert a
 * stage to a discharge. setCoefficientSet builds the curve, and calculate depends on it: called
 * first, calculate throws a NullPointerException on the null curve. setInput and getOutput let a
 * caller set the stage and read the result directly, without going through the variables. Optional
 * settings in the configuration are applied to the curve only when present: interpolation, minimum
 * stage, per-record stage offsets and extrapolation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType;
import nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;

import org.apache.log4j.Logger;

/**
 * Transforms a single time series from stage to discharge
 */
public class StageDischargeTableFunction implements SingleTimeFunction, CoefficientSetConsumer {
    private final static Logger log = Logger.getLogger(StageDischargeTableFunction.class);

    private RatingCurve ratingCurve = null;

    InputVariable input = new InputVariable();
    OutputVariable output = new OutputVariable();

    public void setInput(float stage) {
        input.value = stage;
    }

    public float getOutput() {
        return output.value;
    }


    @Override
    public void calculate() throws WorkflowPluginException {
        // The stage is converted even when it lies below the minimum stage; that case is only
        // logged afterwards.
        output.value = ratingCurve.toDischarge(input.value);
        if (input.value < ratingCurve.getMinStage() && log.isDebugEnabled()) {
            log.debug("At " + new Date(input.time) + " the stage value (" + input.value +
                    ") is lower than the minimum allowed stage value(" + ratingCurve.getMinStage() + ")");
        }
        if (log.isDebugEnabled() && log.isDebugEnabled()) {
            log.debug("Stage " + input.value + " Discharge " + output.value);
        }
    }

    @Override
    public void init() throws WorkflowPluginException {
    }


    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        StageDischargeTableCoefficientSetComplexType stageDischargeTableCoefficientSetComplexType = (StageDischargeTableCoefficientSetComplexType) coefficientSet;
        // Flow-to-level tables go the other way and are refused here. Every other calculation type
        // is accepted.
        if (stageDischargeTableCoefficientSetComplexType.getType() == StageDischargeCalculationTypeEnumStringType.FLOW_TO_LEVEL) {
            throw new WorkflowPluginException(
                    "It is not allowed to use a Flow to Level lookup table for a Stage to Discharge transformation");
        }
        if (log.isDebugEnabled())
            log.debug("Extrapolation is authorized:" + stageDischargeTableCoefficientSetComplexType.getAuthoriseExtrapolation());
        // The interpolation method is looked up by the string form of the configured interpolation
        // type.
        RatingCurveInterpolationMethod interpolationMethod = RatingCurveInterpolationMethod.get(
                stageDischargeTableCoefficientSetComplexType.getInterpolationType().toString());
        if (log.isDebugEnabled())
            log.debug("Interpolation option is "
                    + stageDischargeTableCoefficientSetComplexType.getInterpolationType().toString());
        // Negative infinity stands for no configured minimum. It stops setMinStage from being
        // called further down.
        float minimumStage = Float.NEGATIVE_INFINITY;

        minimumStage = stageDischargeTableCoefficientSetComplexType.hasMinimumStage()
                ? stageDischargeTableCoefficientSetComplexType.getMinimumStage() : minimumStage;
        if (log.isDebugEnabled()) log.debug("minimum stage value is equal to " + minimumStage);

        StageDischargeTableRecordComplexType[] stageDischargeTableRecordComplexType = stageDischargeTableCoefficientSetComplexType
                .getTableRecord();

        float[] stage = new float[stageDischargeTableRecordComplexType.length];
        float[] discharge = new float[stageDischargeTableRecordComplexType.length];
        float[] stageOffset = new float[stageDischargeTableRecordComplexType.length];
        // The offset carries forward. A record without its own offset reuses the last one given,
        // starting from 0. Example: records with offsets (none, 0.2, none, 0.5) become 0, 0.2,
        // 0.2, 0.5.
        float offset = 0.0f;
        for (int i = 0; i < stageDischargeTableRecordComplexType.length; i++) {
            offset = stageDischargeTableRecordComplexType[i].hasOffset()
                    ? stageDischargeTableRecordComplexType[i].getOffset() : offset;

            stage[i] = stageDischargeTableRecordComplexType[i].getStage();
            discharge[i] = stageDischargeTableRecordComplexType[i].getDischarge();
            stageOffset[i] = offset;

            if (log.isDebugEnabled())
                log.debug("Table record " + (i + 1) + " stage:" + stage[i] + " discharge:" + discharge[i] + " offset:" + offset);
        }

        LookupUtils.isAscendingOrDescending(stage);

        TableRatingCurve ratingCurve = new TableRatingCurve(stage, discharge);
        ratingCurve.setInterpolationMethod(interpolationMethod);
        // The offsets are applied only when not every entry is 0.0; a table with all-zero offsets
        // gets none.
        if (FloatArrayUtils.count(stageOffset, 0.0f) != stageOffset.length) {
            ratingCurve.putLogScaleStraightLineStageOffsets(stageOffset);
        }
        if (minimumStage != Float.NEGATIVE_INFINITY) {
            ratingCurve.setMinStage(minimumStage);
        }
        // The local curve is the same object as the field, so the extrapolation setting made after
        // this assignment still applies to the stored curve.
        this.ratingCurve = ratingCurve;
        // When extrapolation is authorised, the upper stage limit is removed by setting it to
        // positive infinity.
        if (stageDischargeTableCoefficientSetComplexType.getAuthoriseExtrapolation()) {
            ratingCurve.setMaxStage(Float.POSITIVE_INFINITY);
        }

    }
}
