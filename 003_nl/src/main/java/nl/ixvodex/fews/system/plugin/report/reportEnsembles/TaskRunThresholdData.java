package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Holds the time series of one task run with its thresholds, and counts the distinct ensemble
 * members among the added series.
 */
public class TaskRunThresholdData
{

	private final long forecastTime;
	private final TaskRunDescriptor taskRunDescriptor;
	private final String description;
	private final ReportThresholds reportThresholds;
	private TimeSeriesArrays arrays = null;
	private HashMap<String, String> ensembles = new HashMap<String, String>();

	public TaskRunThresholdData(long forecastTime, TaskRunDescriptor taskRunDescriptor, ReportThresholds reportThresholds)
	{
		this.forecastTime = forecastTime;
		this.taskRunDescriptor = taskRunDescriptor;
		this.reportThresholds = reportThresholds;
		this.description = composeDescription();
	}

	public ReportThresholds getReportThresholds()
	{
		return reportThresholds;
	}

	public long getTimeZero()
	{
		return forecastTime;
	}

	public String getDescription()
	{
		return description;
	}

	public void addTimeSeriesArray(TimeSeriesArray tsa)
	{
		if (arrays == null)
			arrays = new TimeSeriesArrays(tsa);
		else
			arrays.add(tsa);
		// A member is counted once per ensemble id plus member index. Adding a second series for
		// the same member does not raise the count.
		String key = tsa.getHeader().getEnsembleId() + tsa.getHeader().getEnsembleMemberIndex();
		if (!ensembles.containsKey(key))
			ensembles.put(key, key);
	}

	public TimeSeriesArrays getTimeSeriesArrays()
	{
		return arrays;
	}

	public int getNumberOfEnsembles()
	{
		return ensembles.size();
	}

	public Period getPeriod()
	{
		// Fails on null until at least one array has been added.
		return arrays.getPeriod();
	}

	/**
	 * Return the index in the counter time series array of the first threshold that is closest
	 * to the start time of the period of the added time series arrays.
	 *
	 * @return index in the counter array, or -1 if there are no thresholds or no time series arrays
	 */
	public int getFirstValidCounterTimeIndex()
	{
		return getCounterTimeIndex(true);
	}

	/**
	 * Return the index in the counter time series array of the first threshold that is closest
	 * to the end time of the period of the added time series arrays.
	 *
	 * @return index in the counter array, or -1 if there are no thresholds or no time series arrays
	 */
	public int getLastValidCounterTimeIndex()
	{
		return getCounterTimeIndex(false);
	}

	/**
	 * Only the first threshold's counter array is read. This relies on all thresholds sharing one
	 * time axis, as they do when every counter is duplicated from the same tsa.
	 */
	private int getCounterTimeIndex(boolean first)
	{
		if (reportThresholds.size() < 1)
			return -1;

		if (arrays == null || arrays.size() < 1)
			return -1;

		long time;
		TimeSeriesArray counterArray = reportThresholds.get(0).getCounterArray();
		if (first)
			time = arrays.getPeriod().getStartTime();
		else
			time = arrays.getPeriod().getEndTime();
		// The nearest counter time is returned, so a period start falling between counter steps
		// maps to the closest step.
		return counterArray.closestIndexOfTime(time);
	}

	private String composeDescription()
	{
		String description = taskRunDescriptor.getTaskDescriptor().getDescription();
		// An empty task description falls back to the run descriptor's string form.
		if (description.length() < 1)
			description = taskRunDescriptor.toString();
		return description;
	}

}
