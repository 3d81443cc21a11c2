/*
 * Sums input values over intervals of a configured time step like the plain interval sum, but also
 * passes a reset condition to the accumulation helper. The reset condition, the missing-value flag
 * and the raw interval step come from the configuration type, while the time zone and region time
 * steps come from their own setters. calculate combines them, so every setter must run first. It
 * then validates the series, adjusts the output period to the interval step and accumulates with
 * type SUM.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.AccumulationSumIntervalWithResetConditionComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.types.ResetConditionTypeEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class AccumulationSumIntervalWithResetConditionFunction implements Calculation, FunctionComplexTypeConsumer<AccumulationSumIntervalWithResetConditionComplexType>,
    TimeZoneConsumer, RegionConfigConsumer {

    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    private TimeStepComplexType intervalTimeStepComplexType = null;
    private TimeZone timeZone = null;
    private TimeSteps timeSteps = null;
    private boolean ignoreMissing = true;
    /**
     * Stays NONE only when no configuration is set. Once setFunctionComplexType runs, it is always
     * POSITIVE or NEGATIVE.
     */
    private AccumulationFunctionParameters.ResetToZeroCondition resetToZeroCondition = AccumulationFunctionParameters.ResetToZeroCondition.NONE;

    @Override
    public void setFunctionComplexType(AccumulationSumIntervalWithResetConditionComplexType functionComplexType) throws Exception {
        if (functionComplexType == null) {
            throw new IllegalArgumentException("AccumulationSumIntervalComplexType is null.");
        }

        intervalTimeStepComplexType = functionComplexType.getIntervalTimeStep();
        ignoreMissing = functionComplexType.getIgnoreMissing();
        // Only POSITIVE maps to POSITIVE. Any other value, including a null reset condition, falls
        // through to NEGATIVE, so a configured NEGATIVE and an unset condition give the same
        // result.
        if (functionComplexType.getResetCondition() == ResetConditionTypeEnumStringType.POSITIVE) {
            resetToZeroCondition = AccumulationFunctionParameters.ResetToZeroCondition.POSITIVE;
        } else {
            resetToZeroCondition = AccumulationFunctionParameters.ResetToZeroCondition.NEGATIVE;
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        timeSteps = regionConfig.getTimeSteps();
    }

    @Override
    public void calculate() throws Exception {
        TransformationModuleUtils.validateScalarsOrGrids(input, output);
        // Built at calculation time from the stored configuration, region time steps and time
        // zone.
        TimeStep intervalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(intervalTimeStepComplexType, timeSteps, timeZone, ConfigFile.NONE);
        AccumulationFunctionUtils.truncateOutputPeriod(output, intervalTimeStep);
        // Unlike the plain interval sum, this passes the reset condition read from configuration
        // instead of NONE.
        AccumulationFunctionUtils.calculateAccumulationInterval(getClass().getSimpleName(), input, output, intervalTimeStep,
            ignoreMissing, AccumulationType.SUM, resetToZeroCondition);
    }
}
