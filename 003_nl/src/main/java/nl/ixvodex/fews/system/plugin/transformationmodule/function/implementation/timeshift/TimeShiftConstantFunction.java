/*
 * Shifts a time series by a whole number of time steps, with the count and direction resolved per
 * location from a number or an attribute reference. BACKWARD moves values to earlier times and any
 * other direction moves them to later times. The output locations are collected so that
 * getNumberOfTimeSteps can report the largest shift, which is used to extend the input view
 * period. calculate checks the grids and time steps, then hands the signed shift to
 * TimeShiftUtils.shift, which copies values and flags index by index.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import nl.ixvodex.fews.castor.TimeShiftConstantComplexType;
import nl.ixvodex.fews.castor.types.TimeShiftDirectionEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.TextOrAttributeReference;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.OutputLocationsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.NumberOrAttributeReference;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Time shift a time series by a fixed number of time steps.
 */
public class TimeShiftConstantFunction implements Calculation, FunctionComplexTypeConsumer<TimeShiftConstantComplexType>,  ExtendViewPeriodWithTimeStepFunction, TaskRunDescriptorConsumer, OutputLocationsConsumer, RegionConfigConsumer
{
	@Input TimeSeriesArray input = null;
	@Output TimeSeriesArray output = null;
	private NumberOrAttributeReference numberOfTimeSteps;
	private TextOrAttributeReference direction;
	/**
	 * Defaults to NONE, so setFunctionComplexType still has a descriptor to pass if none was set.
	 */
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
	/**
	 * Starts empty, so getNumberOfTimeSteps returns 0 until output locations are set.
	 */
	private Location[] allOutputLocations = Location.clasz.emptyArray();
	private static final Logger log = LogManager.getLogger();
	private RegionConfig regionConfig;

	public void setFunctionComplexType(TimeShiftConstantComplexType complexType) throws Exception
	{
		String nTimeSteps = complexType.getNumberOfTimeSteps();
		// A missing count falls back to "0" and is logged as a configuration warning.
		if (nTimeSteps == null)
		{
			nTimeSteps = "0";
			log.warn("Config.Warn:  Number of time steps wasn't configured for the timeshift transformation.");
		}
		String timeShiftDirection = complexType.getDirection();
		// A missing direction defaults to BACKWARD, so a positive count moves values to earlier
		// times.
		if (timeShiftDirection == null)
		{
			timeShiftDirection = TimeShiftDirectionEnumStringType.BACKWARD.toString();
		}
		// regionConfig and taskRunDescriptor are passed as they are at this call. setRegionConfig
		// and setTaskRunDescriptor must therefore come first, or the references are built with
		// null and NONE.
		this.numberOfTimeSteps = new NumberOrAttributeReference(regionConfig, taskRunDescriptor, nTimeSteps, null, "numberOfTimeSteps element in timeShiftConstant transformation" );
		this.direction = new TextOrAttributeReference(regionConfig, taskRunDescriptor, timeShiftDirection, null, "direction element in timeShiftConstant transformation");
	}
	
	private int getShift() {
		// The location comes from the output header, so the count and direction are resolved for
		// the location being written.
		Location inputLocation = ((FewsTimeSeriesHeader) output.getHeader()).getLocation();
		// Counts are rounded to whole steps: 2.6 becomes 3, and BACKWARD then turns it into -3, so
		// each output time t takes the input value from three steps after t.
		int nSteps =  (int) Math.round(numberOfTimeSteps.getNumber(inputLocation));
		if(TimeShiftDirectionEnumStringType.valueOf(direction.getText(inputLocation)) == TimeShiftDirectionEnumStringType.BACKWARD) {
			nSteps = -nSteps;
		}
		return nSteps;
    }

    public void calculate() throws Exception
	{
		TransformationModuleUtils.validateScalarsOrGrids(input, output);
		// Both checks run before the shift because TimeShiftUtils walks input and output indexes
		// in lockstep. That lines up in time only when both series share one regular step.
		validateTimeSteps(input, output);
		TimeShiftUtils.shift(input, output, getShift());
	}

	public int getNumberOfTimeSteps()
	{
		int maxSteps = 0;
		// Sniff all the output locations and find the maximum shift for any location.
		for(int i = 0; i < allOutputLocations.length; i++)
		{
			Location location = allOutputLocations[i];
			// The absolute value is taken because a BACKWARD shift needs input data after the
			// output period, just as a forward one needs data before it. Direction is not
			// consulted here.
			int nSteps =  Math.abs((int) Math.round(numberOfTimeSteps.getNumber(location)));
			if(nSteps > maxSteps)
			{
				maxSteps = nSteps;
			}
		}
		return maxSteps;
	}

	public void setTaskRunDescriptor(TaskRunDescriptor descriptor)
	{
		this.taskRunDescriptor = descriptor;
	}
	
	public void setOutputLocations(Location[] outputLocations)
	{
		this.allOutputLocations = outputLocations;		
	}
	
    private static void validateTimeSteps(TimeSeriesArray input, TimeSeriesArray output) throws Exception
    {
        if (!output.getTimeStep().isRegular())
        {
            throw ConfigFile.NONE.error("TimeShiftConstant transformation does not support an irregular output time step." +
                " Please use a regular time step for the output variable.");
        }
        
        if (!input.getTimeStep().equals(output.getTimeStep()))
        {
            throw ConfigFile.NONE.error("for TimeShiftConstant transformation the output variable must have the same" +
                " timeStep as the input variable.");
        }
    }

	public void setRegionConfig(RegionConfig regionConfig) {
		this.regionConfig = regionConfig;
	}
}
