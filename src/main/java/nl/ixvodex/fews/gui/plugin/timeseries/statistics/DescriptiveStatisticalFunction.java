package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Base for single-result statistics. value and ignoreMissings are set through the factory. Only
 * percentile functions receive value. Mean, percentile, standard deviation and sum receive
 * ignoreMissings.
 */
public abstract class DescriptiveStatisticalFunction {

	public enum FunctionType {
	    COMPLETED,
		CORRECTED,
		COUNT,
		DOUBTFULS,
		ENDTIME,
		INFO,
		INFOLOCATIONID,
		INFOLOCATIONNAME,
		INFOPARAMETERID,
		INFOPARAMETERNAME,
		INFOMODULEINSTANCE,
		MAX,
		MEAN,
		MIN,
		MISSINGS,
		PERCENTILE,
		PERCENTILEEXCEEDENCE,
		PERCENTILENONEXCEEDENCE,
		RELIABLES,
		STANDARDDEVIATION,
		STARTTIME,
		SUM,
		TIMELENGTH,
		UNRELIABLES;
	}

	private final String groupName;
	private final FunctionType functionType;
	private final Boolean ignoreMissings;
	private final Double value;
	private final long timeSpan;
	
	protected DescriptiveStatisticalFunction (String groupName,
			FunctionType functionType, Double value, Boolean ignoreMissings) {
		this(groupName, functionType, value, Long.MIN_VALUE, ignoreMissings);
	}

	// carried from the 003 copy for the function.descriptive functions: timeSpan (Long.MIN_VALUE
	// when unused)
	protected DescriptiveStatisticalFunction(String groupName, FunctionType functionType,
			Double value, long timeSpan, Boolean ignoreMissings) {
		this.groupName = groupName;
		this.functionType = functionType;
		this.value = value;
		this.timeSpan = timeSpan;
		this.ignoreMissings = ignoreMissings;
	}

	public String getGroupName() {
		return groupName;
	}

	public FunctionType getFunctionType() {
		return functionType;
	}
	
	public Double getValue() {
		return value;
	}
	
	public long getTimeSpan() {
		return timeSpan;
	}

	public Boolean getIgnoreMissings() {
		return ignoreMissings;
	}

	public abstract Object calculate(TimeSeriesArray source);

}
