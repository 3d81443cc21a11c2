/*
 * Accumulates input values into sums over intervals of a configured time step and writes them to
 * the output series. The configuration, time zone and region time steps arrive through separate
 * setter calls and are only combined in calculate, so all three setters must run before it.
 * calculate validates the series, builds the interval time step, adjusts the output period to it
 * and then sums with no reset condition.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.AccumulationSumIntervalComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.SplitRunPeriodForTimeDependencyProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class AccumulationSumIntervalFunction implements Calculation, FunctionComplexTypeConsumer<AccumulationSumIntervalComplexType>,
    TimeZoneConsumer, RegionConfigConsumer, SplitRunPeriodForTimeDependencyProvider {

    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    /**
     * Raw interval step from configuration. It becomes a TimeStep only in calculate, where the
     * time zone and region steps are also available.
     */
    private TimeStepComplexType intervalTimeStepComplexType = null;
    private TimeZone timeZone = null;
    private TimeSteps timeSteps = null;
    private boolean ignoreMissing = true;

    @Override
    public void setFunctionComplexType(AccumulationSumIntervalComplexType functionComplexType) throws Exception {
        if (functionComplexType == null) {
            throw new IllegalArgumentException("AccumulationSumIntervalComplexType is null.");
        }

        intervalTimeStepComplexType = functionComplexType.getIntervalTimeStep();
        ignoreMissing = functionComplexType.getIgnoreMissing();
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
        // Rebuilt on every call from the stored configuration, region time steps and time zone, so
        // a later setter call takes effect on the next run.
        TimeStep intervalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(intervalTimeStepComplexType, timeSteps, timeZone, ConfigFile.NONE);
        // The output period is adjusted to the interval step first, so the accumulation below
        // works on the adjusted period.
        AccumulationFunctionUtils.truncateOutputPeriod(output, intervalTimeStep);
        AccumulationFunctionUtils.calculateAccumulationInterval(getClass().getSimpleName(), input, output, intervalTimeStep,
            ignoreMissing, AccumulationType.SUM, AccumulationFunctionParameters.ResetToZeroCondition.NONE);
    }

    @Override
    public boolean isOnlySplitRunPeriodForLocationVisibility() {
        // Returns a constant true, independent of any configuration.
        return true;
    }
}
