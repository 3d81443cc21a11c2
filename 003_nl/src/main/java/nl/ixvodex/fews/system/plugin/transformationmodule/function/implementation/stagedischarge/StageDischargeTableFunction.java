/*
 * Builds a table-based rating curve from a coefficient set and uses it to convert stage to
 * discharge. setCoefficientSet rejects flow-to-level tables, then reads the interpolation, minimum
 * stage, extrapolation and per-row offsets, and replaces the stored curve. calculate dereferences
 * that curve, so it must come after a successful setCoefficientSet.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType;
import nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StageDischargeTableFunction implements Calculation, CoefficientSetConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * Null until setCoefficientSet succeeds. An exception during setup leaves any earlier curve in
     * place, because the field is assigned only after the table curve is built.
     */
    private RatingCurve ratingCurve = null;

    @Input
    Variable input = null;

    @Output
    Variable output = null;

    public void calculate() throws Exception {

        // Interpolation and range handling are delegated to the TableRatingCurve built in
        // setCoefficientSet. Only the below-minimum case is logged here.
        output.value = ratingCurve.toDischarge(input.value);

        if (input.value < ratingCurve.getMinStage()) {
            if (log.isDebugEnabled()) {
                log.debug("At " + new Date(input.time) + " the stage value (" + input.value + ") is lower than the minimum allowed stage value(" + ratingCurve.getMinStage() + ")");
            }
        }
        if (log.isDebugEnabled()) {
            if (log.isDebugEnabled()) {
                log.debug("Stage " + input.value + " Discharge " + output.value);
            }
        }
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        // The cast throws ClassCastException for any other coefficient set type.
        StageDischargeTableCoefficientSetComplexType filteredCoefficientSet = (StageDischargeTableCoefficientSetComplexType) coefficientSet;
        StageDischargeCalculationTypeEnumStringType coeffSetType = filteredCoefficientSet.getType();
        if (coeffSetType == StageDischargeCalculationTypeEnumStringType.FLOW_TO_LEVEL) {
            throw new Exception("It is not allowed to use a Flow to Level lookup table for a Stage to Discharge transformation");
        }

        if (log.isDebugEnabled()) {
            log.debug("Extrapolation is authorized:" + filteredCoefficientSet.getAuthoriseExtrapolation());
        }
        // 1/ interpolation method
        RatingCurveInterpolationMethod interpolationMethod = RatingCurveInterpolationMethod.get(filteredCoefficientSet.getInterpolationType().toString());
        if (log.isDebugEnabled()) {
            log.debug("Interpolation option is " + filteredCoefficientSet.getInterpolationType().toString());
        }

        // 2/ minStage
        float minStage = filteredCoefficientSet.hasMinimumStage() ? filteredCoefficientSet.getMinimumStage() : Float.NEGATIVE_INFINITY;

        if (log.isDebugEnabled()) {
            log.debug("minimum stage value is equal to " + minStage);
        }
        // 3/ loop on the table
        StageDischargeTableRecordComplexType[] records = filteredCoefficientSet.getTableRecord();
        float[] stageTable = new float[records.length];
        float[] dischargeTable = new float[records.length];
        float[] offsetTable = new float[records.length];
        float tmpOffset = 0;
        // A row without an offset inherits the last offset given, starting from 0. For example,
        // five rows with offsets only on rows 2 and 4, set to 0.3 and 0.5, yield 0, 0.3, 0.3, 0.5,
        // 0.5.
        for (int i = 0; i < records.length; i++) {
            tmpOffset = records[i].hasOffset() ? records[i].getOffset() : tmpOffset;
            stageTable[i] = records[i].getStage();
            dischargeTable[i] = records[i].getDischarge();
            offsetTable[i] = tmpOffset;
            if (log.isDebugEnabled()) {
                log.debug("Table record " + (i + 1) + " stage:" + stageTable[i] + " discharge:" + dischargeTable[i] + " offset:" + tmpOffset);
            }
        }

        // 4/ transform table to rating curve
        TransformationModuleUtils.isAscendingOrDescending(stageTable);
        TableRatingCurve tableRatingCurve = new TableRatingCurve(stageTable, dischargeTable);
        tableRatingCurve.setInterpolationMethod(interpolationMethod);
        // Offsets are handed to the curve only when the count of 0.0 entries reported by
        // FloatArrayUtils.count differs from the table length.
        if (FloatArrayUtils.count(offsetTable, 0.0f) != offsetTable.length) {
            tableRatingCurve.putLogScaleStraightLineStageOffsets(offsetTable);
        }

        if (minStage != Float.NEGATIVE_INFINITY) {
            tableRatingCurve.setMinStage(minStage);
        }

        this.ratingCurve = tableRatingCurve;

        // The curve is already stored in the field, so widening the maximum stage to infinity here
        // still affects the curve that calculate uses.
        if (filteredCoefficientSet.getAuthoriseExtrapolation()) {
            // if extrapolation is allowed : replace max stage by infinity
            tableRatingCurve.setMaxStage(Float.POSITIVE_INFINITY);
        }

    }
}
