/*
 * Produces per-interval means of the input: for each interval window the output holds the running
 * mean of the reliable inputs since the window start. The host passes in its settings through the
 * three setter methods before calculate runs: the interval time step and ignoreMissing flag, the
 * time zone, and the region's time steps. calculate builds the interval TimeStep from these, trims
 * the output period so the first output time has a full interval boundary before it, and then runs
 * the interval accumulation with MEAN and no reset to zero.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.AccumulationMeanIntervalComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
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

public class AccumulationMeanIntervalFunction implements Calculation, FunctionComplexTypeConsumer<AccumulationMeanIntervalComplexType>, TimeZoneConsumer,
    RegionConfigConsumer
{
    @Input
    TimeSeriesArray input = null;

    @Output
    TimeSeriesArray output = null;

    private TimeStepComplexType intervalTimeStepComplexType = null;
    private TimeZone timeZone = null;
    private TimeSteps timeSteps = null;
    /**
     * It defaults to true, so unreliable inputs are skipped unless the configuration switches this
     * off.
     */
    private boolean ignoreMissing = true;

    @Override
    public void setFunctionComplexType(AccumulationMeanIntervalComplexType complexType) throws Exception
    {
        // A null configuration is rejected at once, because calculate would otherwise fail later
        // without the interval time step.
        if (complexType == null) throw new IllegalArgumentException("AccumulationMeanIntervalComplexType is null.");
        this.intervalTimeStepComplexType = complexType.getIntervalTimeStep();
        this.ignoreMissing = complexType.getIgnoreMissing();
    }

    @Override
    public void setTimeZone(final TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    @Override
    public void calculate() throws Exception
    {
        TransformationModuleUtils.validateScalarsOrGrids(input, output);
        // The region's time steps and the time zone take part in building the interval step, so
        // both setters must have run before this call.
        TimeStep intervalTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(intervalTimeStepComplexType, timeSteps, timeZone, ConfigFile.NONE);
        // Truncation must come before the accumulation, because the interval windows are derived
        // from the first remaining output time.
        AccumulationFunctionUtils.truncateOutputPeriod(output, intervalTimeStep);
        AccumulationFunctionUtils.calculateAccumulationInterval(this.getClass().getSimpleName(), input, output, intervalTimeStep, ignoreMissing, AccumulationType.MEAN, AccumulationFunctionParameters.ResetToZeroCondition.NONE);
    }

    @Override
    public void setRegionConfig(RegionConfig config)
    {
        this.timeSteps = config.getTimeSteps();
    }
}
