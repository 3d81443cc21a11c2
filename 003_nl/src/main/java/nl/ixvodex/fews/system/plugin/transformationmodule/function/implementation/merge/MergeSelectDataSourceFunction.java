/*
 * Copies one input time series, chosen from the output's location, into the single output series.
 * A text attribute function named in the configuration is evaluated for the output's location and
 * yields a variable id. The input whose injected variable id equals that text becomes the source.
 * Scalar values or coverages, plus flags, are then copied at every output time that the source
 * also has. The configuration and the injected variable ids must be set before calculate, which
 * uses them without null checks.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InjectedVariablesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.AllowMissingInputValueFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeSelectDataSourceFunction implements Calculation
    , FunctionComplexTypeConsumer
    , InjectedVariablesConsumer
    , AllowMissingInputValueFunction
    , TaskRunDescriptorConsumer
    , RegionConfigConsumer
{
    private static final  Logger log=LogManager.getLogger();
    /**
     * calculate pairs variableIds[i] with input[i], so the two arrays are taken as parallel.
     */
    private String[] variableIds = null;

    @Input TimeSeriesArray[] input = null;
    @Output TimeSeriesArray output = null;

    private MergeSelectDataSourceComplexType selectLocationComplexType = null;
    /**
     * Defaults to NONE rather than null when no descriptor is supplied.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    private RegionConfig regionConfig = null;


    @Override
    public boolean allowMissingInput()
    {
        // Reports that missing input values are allowed; calculate itself copies only the times
        // present in the chosen input.
        return true;
    }

    @Override
    public void setInjectedVariables(String[] injectedVariableIds)
    {
        this.variableIds = injectedVariableIds;
    }

    @Override
    public void calculate() throws Exception
    {
        final FewsTimeSeriesHeader outputTimeSeriesHeader = (FewsTimeSeriesHeader)output.getHeader();
        final Location outputLocation = outputTimeSeriesHeader.getLocation();
        final TextAttributeFunction locationFunction = new TextAttributeFunction(regionConfig
                , taskRunDescriptor
                , selectLocationComplexType.getAttributeFunctionId()
                , null
                , ""
                , new Object[0]); //no local location attributes
        // Evaluated at Long.MAX_VALUE, so one text is used for the whole run rather than one per
        // time step. A null result ends the calculation with the output unchanged.
        final String attributeLocationId = locationFunction.getText(outputLocation, Long.MAX_VALUE);
        if (attributeLocationId==null)
        {
            log.debug("Invalid configuration, it was possible to create an input location id from the config:" + selectLocationComplexType.getAttributeFunctionId());
            return;
        }

        TimeSeriesArray inputTimeSeries = null;
        // There is no break, so if several injected ids equal the attribute text, the last one
        // wins.
        for (int i = 0, len = variableIds.length; i < len; i++)
        {
            if (TextUtils.equals(variableIds[i],attributeLocationId))
                inputTimeSeries=input[i];
        }

        if (inputTimeSeries==null)
        {
            log.debug("Invalid configuration, there was no input time series available with a variable id:"+attributeLocationId+", transformation cannot be started");
            return;
        }

        // For example, an input with times t1, t2 and t3, of which only t2 and t3 lie in the view
        // period, adds NaN steps at t2 and t3 to the output.
        if(!output.getHeader().getTimeStep().isRegular())
        {
            //in case the time step of the output time series is not regular, the output has no time steps of its own,
            // so the times of the input within the view period are added to the output first.
            Period period = outputTimeSeriesHeader.getViewPeriod();
            for (int i=0; i<inputTimeSeries.size(); i++)
            {
                long inputTime = inputTimeSeries.getTime(i);
                if(period.contains(inputTime))
                    output.put(inputTime, Float.NaN);
            }
        }
        // Output times with no matching input time keep their current value and flag.
        for (int i=0; i<output.size(); i++)
        {
            int inputTimeStepIndex = inputTimeSeries.indexOfTime(output.getTime(i));
            if (inputTimeStepIndex!=-1)
            {
                //Both time series are assumed to be of the same value type, this is not checked here.
                if (inputTimeSeries.isScalar())
                    output.setValue(i, inputTimeSeries.getValue(inputTimeStepIndex));
                else if(inputTimeSeries.isCoverage())
                    output.setValue(i, inputTimeSeries.getCoverage(inputTimeStepIndex));
                else {
                    // Returning here leaves in place the values and flags already copied at
                    // earlier output steps.
                    log.error("Merge SelectDataSource transformation only supports scalar and coverage data types");
                    return;
                }

                output.setFlag(i, inputTimeSeries.getFlag(inputTimeStepIndex));
            }
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType baseComplexType) throws Exception
    {
        // Fails with ClassCastException unless the configuration is a
        // MergeSelectDataSourceComplexType.
        selectLocationComplexType = (MergeSelectDataSourceComplexType) baseComplexType;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
    {
        this.taskRunDescriptor=taskRunDescriptor;
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig)
    {
        this.regionConfig=regionConfig;
    }
}
