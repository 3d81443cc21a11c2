/*
 * Base for statistics that reduce one series to a single value, such as a count, a time or a
 * number, shown under a group name. Each instance fixes its function type, an optional parameter
 * value, a time span and the ignore-missings choice when it is built. Only the free-text
 * description can be set later. Subclasses supply calculate and may narrow its Object return type.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public abstract class DescriptiveStatisticalFunction {

	/**
	 * Each description (a MessageFormat pattern, e.g. for the percentile) is looked up once, when
	 * this enum is loaded.
	 */
	public enum FunctionType {
		COMPLETED(Messages.get("DescriptiveStatistics.Function.COMPLETED")),
		CORRECTED(Messages.get("DescriptiveStatistics.Function.CORRECTED")),
		COUNT(Messages.get("DescriptiveStatistics.Function.COUNT")),
		DOUBTFULS(Messages.get("DescriptiveStatistics.Function.DOUBTFULS")),
		ENDTIME(Messages.get("DescriptiveStatistics.Function.ENDTIME")),
		INFO(Messages.get("DescriptiveStatistics.Function.INFO")),
		INFOLOCATIONID(Messages.get("DescriptiveStatistics.Function.INFOLOCATIONID")),
		INFOLOCATIONNAME(Messages.get("DescriptiveStatistics.Function.INFOLOCATIONNAME")),
		INFOPARAMETERID(Messages.get("DescriptiveStatistics.Function.INFOPARAMETERID")),
		INFOPARAMETERNAME(Messages.get("DescriptiveStatistics.Function.INFOPARAMETERNAME")),
		INFOMODULEINSTANCE(Messages.get("DescriptiveStatistics.Function.INFOMODULEINSTANCE")),
		MAX(Messages.get("DescriptiveStatistics.Function.MAX")),
		MEAN(Messages.get("DescriptiveStatistics.Function.MEAN")),
		MIN(Messages.get("DescriptiveStatistics.Function.MIN")),
		MISSINGS(Messages.get("DescriptiveStatistics.Function.MISSINGS")),
		MOVINGACCUMULATIONMAX(Messages.get("DescriptiveStatistics.Function.MOVINGACCUMULATIONMAX")),
		PERCENTILE(Messages.get("DescriptiveStatistics.Function.PERCENTILE")),
		PERCENTILEEXCEEDENCE(Messages.get("DescriptiveStatistics.Function.PERCENTILEEXCEEDENCE")),
		PERCENTILENONEXCEEDENCE(Messages.get("DescriptiveStatistics.Function.PERCENTILENONEXCEEDENCE")),
		RELIABLES(Messages.get("DescriptiveStatistics.Function.RELIABLES")),
		STANDARDDEVIATION(Messages.get("DescriptiveStatistics.Function.STANDARDDEVIATION")),
		STARTTIME(Messages.get("DescriptiveStatistics.Function.STARTTIME")),
		SUM(Messages.get("DescriptiveStatistics.Function.SUM")),
		TIMELENGTH(Messages.get("DescriptiveStatistics.Function.TIMELENGTH")),
		UNRELIABLES(Messages.get("DescriptiveStatistics.Function.UNRELIABLES"));

		private final String description;

		FunctionType(final String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	private final String groupName;
	private final FunctionType functionType;
	/**
	 * Boxed, so it can be null; the factory passes its argument unchanged to the mean, sum,
	 * standard deviation and percentile functions, while the count functions pass false.
	 */
	private final Boolean ignoreMissings;
	/**
	 * Parameter of the statistic, such as the requested percentile that the factory hands to
	 * PercentileFunction; the count functions pass 0.
	 */
	private final Double value;
	private final long timeSpan;
	/**
	 * Null until setDescription; independent of the description of the function type.
	 */
	private String description = null;
	
	protected DescriptiveStatisticalFunction (String groupName,
			FunctionType functionType, Double value, Boolean ignoreMissings) {
		// The four-argument form marks the time span as unused by passing Long.MIN_VALUE.
		this(groupName, functionType, value, Long.MIN_VALUE, ignoreMissings);
	}

	// for the function.descriptive functions: timeSpan (Long.MIN_VALUE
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

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Subclasses narrow the result. The counts return a Double, and EndTimeFunction returns a
	 * Date, or null when there is no end time.
	 */
	public abstract Object calculate(TimeSeriesArray source);

}
