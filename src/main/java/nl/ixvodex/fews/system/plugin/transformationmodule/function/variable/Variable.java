package nl.ixvodex.fews.system.plugin.transformationmodule.function.variable;

import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Defines the variable, which is a value with a certain type and belongs to a time series header
 */
public abstract class Variable {

	/**
	 * The value of the variable
	 */
	public float value = Float.NaN;

	/**
	 * the flag of the variable
	 */
	public byte flag = -1;

	/**
	 * Long.MIN_VALUE means not set, as for time; value starts as NaN and flag as -1.
	 */
	public long periodLength = Long.MIN_VALUE;

	/**
	 * the variable time
	 */
	public long time = Long.MIN_VALUE;

	/**
	 * the header of the time series
	 */
	private TimeSeriesHeader header = null;

	/**
	 * Gets the header of the time series
	 * @return the header of the timeseries
	 */
	public TimeSeriesHeader getHeader() {
		return header;
	}

	/**
	 * Sets the header of the timeseries
	 * @param header the header of the timeseries
	 */
	public void setHeader(TimeSeriesHeader header) {
		this.header = header;
	}
}
