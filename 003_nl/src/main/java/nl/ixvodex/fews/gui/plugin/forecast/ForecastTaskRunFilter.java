/*
 * Filters an array of forecast rows by one of three criteria fixed at construction. These are a
 * case-insensitive substring on a chosen text or date column, an exact integer match on a status
 * column, or membership in a task run descriptor selection. applyFilter picks the mode by which
 * field is set, checking the string, then the integer, then the selection, and returns a new array
 * in input order. A property that does not fit the mode raises IllegalArgumentException at the
 * first row examined, so an empty input returns an empty array without error.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;

public class ForecastTaskRunFilter
{
	/**
	 * Filter constants:
	 */
	public static final int FILTER_PROPERTY_APPROVED_STATUS = 0;
	public static final int FILTER_PROPERTY_SUCCESS_STATUS = 1;
	public static final int FILTER_PROPERTY_USED_STATE_TYPE = 2;
	/**
	 * Properties 3 to 11 are valid only with the string constructor; 0 to 2 are valid only with
	 * the integer constructor.
	 */
	public static final int FILTER_PROPERTY_T0 = 3;
	public static final int FILTER_PROPERTY_DISPATCH_TIME = 4;
	public static final int FILTER_PROPERTY_WORKFLOW = 5;
	public static final int FILTER_PROPERTY_WHAT_IF_SCENARIO = 6;
	public static final int FILTER_PROPERTY_DESCRIPTION = 7;
	public static final int FILTER_PROPERTY_FDO = 8;
	public static final int FILTER_PROPERTY_FSS = 9;
	public static final int FILTER_PROPERTY_FSS_GROUP_ID = 10;
	public static final int FILTER_PROPERTY_EXPIRY_TIME = 11;

	/**
	 * String to filter on (depends on filter property).
	 */
	private String stringFilter = null;

	/**
	 * Integer to filter on (depends on filter property).
	 */
	private Integer integerFilter = null;

	/**
	 * Set only by the selection constructor; it is null in the other two modes.
	 */
	private final TaskRunDescriptorSelection branchTaskRunDescriptors;

	/**
	 * Property to filter on.
	 */
	private final int filterProperty;

	/**
	 * dateFormat (required when filtering on date)
	 */
	private DateFormat dateFormat = null;


    /**
     * String mode requires a non-empty string and a date format, which turns the time columns into
     * text before matching.
     */
    public ForecastTaskRunFilter(String stringFilter, int filterProperty, DateFormat dateFormat) throws IllegalArgumentException {
		Arguments.require.notNullAndNotEmpty(stringFilter).notNull(dateFormat);

		this.stringFilter = stringFilter;
		this.filterProperty = filterProperty;
		this.dateFormat = dateFormat;
		branchTaskRunDescriptors = null;
	}

	/**
	 * Integer mode leaves dateFormat null; none of the integer properties format dates.
	 */
	public ForecastTaskRunFilter(Integer integerFilter, int filterProperty) throws IllegalArgumentException {
		Arguments.require.notNull(integerFilter);

		this.integerFilter = integerFilter;
		this.filterProperty = filterProperty;
		branchTaskRunDescriptors = null;
	}

	public ForecastTaskRunFilter(TaskRunDescriptorSelection branchTaskRunDescriptors)
	{
		this.branchTaskRunDescriptors = branchTaskRunDescriptors;
		// -1 matches none of the constants; selection mode never reads the property. A null
		// selection leaves every mode unset, so applyFilter throws IllegalStateException.
		filterProperty = -1;
	}

	public ForecastTaskRun[] applyFilter(ForecastTaskRun[] forecastTaskRuns) throws IllegalStateException {
		Arguments.require.notNull(forecastTaskRuns);

		// The check order matters only for choosing the mode; each constructor sets exactly one of
		// these three fields.
		if (stringFilter != null) {
			return filterUsingString(forecastTaskRuns);
		}
		else if (integerFilter != null) {
			return filterUsingInteger(forecastTaskRuns);
		}
		else if(branchTaskRunDescriptors != null)
		{
			return filterUsingBranch(forecastTaskRuns);
		}
		else {
			throw new IllegalStateException("ForecastTaskRunFilter: filter not initialised");
		}
	}

	private ForecastTaskRun[] filterUsingString(ForecastTaskRun[] forecastTaskRuns) throws IllegalArgumentException {
		ArrayBuilder<ForecastTaskRun> filterResult = ForecastTaskRun.clasz.newArrayBuilder();
		for (int i = 0; i < forecastTaskRuns.length; i++) {

			String filterValue;
			switch(filterProperty)
			{
				case FILTER_PROPERTY_T0:
					// Dates are matched as formatted text, so any substring of the formatted
					// value, such as just the day or the hour, selects the row.
					filterValue = dateFormat.format(forecastTaskRuns[i].getTaskRunDescriptor().getTime0());
					break;
				case FILTER_PROPERTY_DISPATCH_TIME:
					filterValue = dateFormat.format(forecastTaskRuns[i].getTaskRunDescriptor()
                        .getScheduledDispatchTime());
					break;
				case FILTER_PROPERTY_WORKFLOW:
					filterValue = forecastTaskRuns[i].getWorkflowName();
					break;
				case FILTER_PROPERTY_WHAT_IF_SCENARIO:
					filterValue = forecastTaskRuns[i].getWhatIfScenarioName();
					break;
				case FILTER_PROPERTY_DESCRIPTION:
					filterValue = forecastTaskRuns[i].getDescription();
					break;
				case FILTER_PROPERTY_FDO:
					filterValue = forecastTaskRuns[i].getFdoName();
					break;
				case FILTER_PROPERTY_FSS:
					filterValue = forecastTaskRuns[i].getForecastingShellId();
					break;
				case FILTER_PROPERTY_FSS_GROUP_ID:
					filterValue = forecastTaskRuns[i].getFssGroupId();
					break;
				case FILTER_PROPERTY_EXPIRY_TIME:
					filterValue = dateFormat.format(forecastTaskRuns[i].getTaskRunDescriptor().getExpiryTime());
					break;
				default:
					throw new IllegalArgumentException("ForecastTaskRunFilter: invalid filterProperty for stringFilter");
			}

			if (passes(filterValue)) {
				filterResult.add(forecastTaskRuns[i]);
			}
		}

		return filterResult.build();
	}

	private ForecastTaskRun[] filterUsingInteger(ForecastTaskRun[] forecastTaskRuns)
		throws IllegalArgumentException
	{
		ArrayList<ForecastTaskRun> filterResult = new ArrayList<ForecastTaskRun>();
		for (int i = 0; i < forecastTaskRuns.length; i++)
		{

			Integer filterValue;
			switch(filterProperty)
			{
				case FILTER_PROPERTY_APPROVED_STATUS:
					filterValue = forecastTaskRuns[i].getForecastApprovedStatusDisplay().getStatus();
					break;
				case FILTER_PROPERTY_SUCCESS_STATUS:
					filterValue = forecastTaskRuns[i].getForecastSuccessStatusDisplay().getStatus();
					break;
				case FILTER_PROPERTY_USED_STATE_TYPE:
					filterValue = forecastTaskRuns[i].getForecastUsedStateDisplay().getStatus();
					break;
				default:
					throw new IllegalArgumentException(
						"ForecastTaskRunFilter: invalid filterProperty for integerFilter");
			}

			if(passes(filterValue))
			{
				filterResult.add(forecastTaskRuns[i]);
			}
		}

		// Same result shape as the string path: matches in input order, in a new array.
		return ForecastTaskRun.clasz.newArrayFrom(filterResult);
	}

	private ForecastTaskRun[] filterUsingBranch(ForecastTaskRun[] forecastTaskRuns)
		throws IllegalArgumentException
	{
		// A row is kept when the selection contains its descriptor; no column value is read.
		return ForecastTaskRun.clasz.newArrayFromWhere(forecastTaskRuns,  forecastTaskRun -> branchTaskRunDescriptors.contains(forecastTaskRun.getTaskRunDescriptor()));
	}

	private boolean passes(String filterValue) {
		// Null column values never pass. For example, the filter "flo" matches "Flood run", and
		// "FLO" matches it too.
		return filterValue != null && filterValue.toLowerCase().contains(stringFilter.toLowerCase());
	}

	private boolean passes(Integer filterValue)
	{
		// used state types 1 and 2 match each other
		if (filterProperty == FILTER_PROPERTY_USED_STATE_TYPE && (integerFilter == 1 || integerFilter==2))
		{
			return filterValue != null && (filterValue.equals(1)
				|| filterValue.equals(2));
		}
		else
		{
			return filterValue != null && filterValue.equals(integerFilter);
		}
	}
}
