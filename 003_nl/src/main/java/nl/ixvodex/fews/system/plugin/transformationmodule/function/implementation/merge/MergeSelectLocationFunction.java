/*
 * Fills each output series of a location set from the input series whose location id matches a
 * text. That text comes from an attribute function evaluated for the output's location. Values and
 * flags are copied at every output time that the input also has. An output with no attribute text
 * or no matching input is skipped and stays unchanged, while the remaining outputs are still
 * processed. The attribute function takes its region config from the task run descriptor's run
 * time, so setTaskRunDescriptor and setFunctionComplexType must be called before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeSelectLocationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeSelectLocationFunction implements Calculation
    , FunctionComplexTypeConsumer
    , InputDataLoadingType
    , OutputType
    , TaskRunDescriptorConsumer
{
    private static final  Logger log=LogManager.getLogger();

    @Input TimeSeriesArray[] input = null;
    @Output TimeSeriesArray[] output = null;

    private MergeSelectLocationComplexType selectLocationComplexType = null;
    /**
     * Defaults to NONE; calculate reads the region config from its run time.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;


    @Override
    public InputDataLoadingType.Type getInputDataLoadingType()
    {
        // Inputs arrive as a location set, which calculate searches by header location id.
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    @Override
    public void calculate() throws Exception
    {
        for (TimeSeriesArray output : output)
        {
            final FewsTimeSeriesHeader outputTimeSeriesHeader = (FewsTimeSeriesHeader)output.getHeader();
            final Location outputLocation = outputTimeSeriesHeader.getLocation();
            // A new attribute function is built for each output, since each output has its own
            // location.
            final TextAttributeFunction locationFunction = new TextAttributeFunction(taskRunDescriptor.getRunTime().getRegionConfig()
                    , taskRunDescriptor
                    , selectLocationComplexType.getAttributeFunctionId()
                    , null
                    , ""
                    , new Object[0]); //no local location attributes
            // Evaluated at Long.MAX_VALUE, so one text is used for the whole run rather than one
            // per time step.
            final String attributeLocationId = locationFunction.getText(outputLocation, Long.MAX_VALUE);
            if (attributeLocationId==null)
            {
                if(log.isDebugEnabled())
                    log.debug("Invalid configuration, it was possible to create an input location id from the config:" + selectLocationComplexType.getAttributeFunctionId());
                continue;
            }

            TimeSeriesArray inputTimeSeries = null;
            for (TimeSeriesArray timeSeries : input)
            {
                //the first input time series with a matching location id is used
                if (TextUtils.equals(timeSeries.getHeader().getLocationId(),attributeLocationId))
                {
                    inputTimeSeries=timeSeries;
                    break;
                }
            }

            if (inputTimeSeries==null)
            {
                if(log.isDebugEnabled())
                    log.debug("Invalid configuration, there was no input time series available with a location id:"+attributeLocationId+", transformation cannot be started");
                continue;
            }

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
            for (int i=0; i<output.size(); i++)
            {
                // When the output time exists in the input, its value from getValue and its flag
                // are copied. Otherwise the output step keeps what it had, such as the NaN
                // inserted above.
                int inputTimeStepIndex = inputTimeSeries.indexOfTime(output.getTime(i));
                if (inputTimeStepIndex!=-1)
                {
                    output.setValue(i, inputTimeSeries.getValue(inputTimeStepIndex));
                    output.setFlag(i, inputTimeSeries.getFlag(inputTimeStepIndex));
                }
            }
        }

    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType baseComplexType) throws Exception
    {
        // Fails with ClassCastException unless the configuration is a
        // MergeSelectLocationComplexType.
        selectLocationComplexType = (MergeSelectLocationComplexType) baseComplexType;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
    {
        this.taskRunDescriptor=taskRunDescriptor;
    }

    @Override
    public OutputType.Type getOutputType()
    {
        // The output is a location set, matching the per-series loop in calculate.
        return OutputType.Type.LOCATION_SET;
    }
}
