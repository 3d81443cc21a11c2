package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class for filtering ForecastTaskRun arrays by properties
 */
public class ForecastTaskRunFilter {

	/**
	 * Values 0-2 are integer properties and 3-9 are string properties. Each constructor accepts
	 * only its own group.
	 */
	public final static int FILTER_PROPERTY_APPROVED_STATUS = 0;
	public final static int FILTER_PROPERTY_SUCCESS_STATUS = 1;
	public final static int FILTER_PROPERTY_USED_STATE_TYPE = 2;
	public final static int FILTER_PROPERTY_T0 = 3;
	public final static int FILTER_PROPERTY_DISPATCH_TIME = 4;
	public final static int FILTER_PROPERTY_WORKFLOW = 5;
	public final static int FILTER_PROPERTY_WHAT_IF_SCENARIO = 6;
	public final static int FILTER_PROPERTY_DESCRIPTION = 7;
	public final static int FILTER_PROPERTY_FDO = 8;
	public final static int FILTER_PROPERTY_EXPIRY_TIME = 9;
	
	/**
	 * Exactly one of stringFilter and integerFilter is non-null. applyFilter picks the mode from
	 * which one is set.
	 */
	private String stringFilter = null;
	private Integer integerFilter = null;	
	private final int filterProperty;
	private DateFormat dateFormat = null;
	
	/**
	 * Constructor for string filtering.
	 * @param stringFilter the string to filter the properties of array's columns on
	 * @param filterProperty specifies the properies of a ForecastTaskRun will support the string filtering.
	 * Should be equal to one of the filter properties as defined in this class:
	 * FILTER_PROPERTY_T0, FILTER_PROPERTY_DISPATCH_TIME, FILTER_PROPERTY_WORKFLOW, 
	 * FILTER_PROPERTY_WHAT_IF_SCENARIO, FILTER_PROPERTY_DESCRIPTION, FILTER_PROPERTY_FDO and FILTER_PROPERTY_EXPIRY_TIME.
	 * @param dateFormat used to format dates on string compare
	 */
	public ForecastTaskRunFilter(String stringFilter, int filterProperty, DateFormat dateFormat) throws IllegalArgumentException {
		// fail early on problems
		if (stringFilter == null)
			throw new IllegalArgumentException("ForecastTaskRunFilter: stringFilter == null");
		// An empty filter would match every non-null value through contains(""), so it is
		// rejected.
		if (stringFilter.equalsIgnoreCase(""))
			throw new IllegalArgumentException("ForecastTaskRunFilter: stringFilter is empty");
		if (dateFormat == null)
			throw new IllegalArgumentException("ForecastTaskRunFilter: dateFormat == null.");
		this.stringFilter = stringFilter;
		this.filterProperty = filterProperty;
		this.dateFormat = dateFormat;
	}

	/**
	 * Constructor for integer filtering.
	 * @param integerFilter the integer to filter the properties of array's columns on
	 * @param filterProperty specifies the properies of a ForecastTaskRun will support the integer filtering.
	 * Should be equal to one of the filter properties as defined in this class:
	 * FILTER_PROPERTY_APPROVED_STATUS, FILTER_PROPERTY_SUCCESS_STATUS or FILTER_PROPERTY_USED_STATE_TYPE.
	 */
	public ForecastTaskRunFilter(Integer integerFilter, int filterProperty) throws IllegalArgumentException {
		// fail early on problems
		if (integerFilter == null)
			throw new IllegalArgumentException("ForecastTaskRunFilter: filterInteger == null");
		// filterProperty is not validated here. A wrong value throws only when applyFilter meets
		// its first element, so an empty array never throws.
		this.integerFilter = integerFilter;
		this.filterProperty = filterProperty;
	}
	
	/**
	 * Apply the filtering which was setup during constructor to the specified array.
	 * @param forecastTaskRunArray the array to filter
	 * @return the filtered array
	 * @throws IllegalStateException if the filter is not initialised properly
	 */
	public ForecastTaskRun[] applyFilter(ForecastTaskRun[] forecastTaskRunArray) throws IllegalStateException {
		if (forecastTaskRunArray == null)
			throw new IllegalArgumentException("ForecastTaskRunFilter: forecastTaskRunArray == null");
		
		ForecastTaskRun[] filteredForecastTaskRunArray = new ForecastTaskRun[0];
		if (stringFilter != null)
			filteredForecastTaskRunArray = filterUsingString(forecastTaskRunArray);
		else if (integerFilter != null)
			filteredForecastTaskRunArray = filterUsingInteger(forecastTaskRunArray);
		else
			throw new IllegalStateException("ForecastTaskRunFilter: filter not initialised");
					
		return filteredForecastTaskRunArray;
	}
	
	private ForecastTaskRun[] filterUsingString(ForecastTaskRun[] forecastTaskRunArray) throws IllegalArgumentException {
		ArrayList<ForecastTaskRun> filteredForecastTaskRunList = new ArrayList<ForecastTaskRun>();
		String string;
		// Input order is preserved in the result.
		for (int n = 0; n < forecastTaskRunArray.length; n++) {
			string = null;
			switch (filterProperty) {
				case FILTER_PROPERTY_T0:
					// Dates are matched on their formatted text, so a partial string such as a
					// year matches every run formatted with it.
					string = dateFormat.format(new Date(forecastTaskRunArray[n].getTime0()));
					break;					
				case FILTER_PROPERTY_DISPATCH_TIME:
					string = dateFormat.format(new Date(forecastTaskRunArray[n].getDispatchTime()));
					break;
				case FILTER_PROPERTY_WORKFLOW:
					string = forecastTaskRunArray[n].getWorkflowName();
					break;
				case FILTER_PROPERTY_WHAT_IF_SCENARIO:
					string = forecastTaskRunArray[n].getWhatifScenName();
					break;
				case FILTER_PROPERTY_DESCRIPTION:
					string = forecastTaskRunArray[n].getDescription();
					break;
				case FILTER_PROPERTY_FDO:
					string = forecastTaskRunArray[n].getFdoName();
					break;
				case FILTER_PROPERTY_EXPIRY_TIME:
					string = dateFormat.format(new Date(forecastTaskRunArray[n].getExpiryTime()));
					break;
				default:
					// Thrown for a property from the integer group or an unknown value.
					throw new IllegalArgumentException("ForecastTaskRunFilter: invalid filterProperty for stringFilter");
			}
			if (passes(string))
				filteredForecastTaskRunList.add(forecastTaskRunArray[n]);
		}
		return filteredForecastTaskRunList.toArray(new ForecastTaskRun[filteredForecastTaskRunList.size()]);		
	}
	
	private ForecastTaskRun[] filterUsingInteger(ForecastTaskRun[] forecastTaskRunArray) throws IllegalArgumentException {
		ArrayList<ForecastTaskRun> filteredForecastTaskRunList = new ArrayList<ForecastTaskRun>();
		Integer integer;
		for (int n = 0; n < forecastTaskRunArray.length; n++) {
			integer = null;
			switch (filterProperty) {
			case FILTER_PROPERTY_APPROVED_STATUS:
				integer = forecastTaskRunArray[n].getApprovedStatus();					
				break;					
			case FILTER_PROPERTY_SUCCESS_STATUS:
				integer = forecastTaskRunArray[n].getSuccessStatus();
				break;
			case FILTER_PROPERTY_USED_STATE_TYPE:
				integer = forecastTaskRunArray[n].getUsedStateType();
				break;
			default:
				throw new IllegalArgumentException("ForecastTaskRunFilter: invalid filterProperty for integerFilter");
			}
			if (passes(integer))			
				filteredForecastTaskRunList.add(forecastTaskRunArray[n]);
		}
		return filteredForecastTaskRunList.toArray(new ForecastTaskRun[filteredForecastTaskRunList.size()]);		
	}

	private boolean passes(String string) {
		// Case-insensitive substring match. A null value never passes.
		return ( (string != null) && (string.toLowerCase().contains(stringFilter.toLowerCase())) );
	}

	private boolean passes(Integer integer) {
		// Filtering on either missing-warm type selects both. A filter of 2 keeps runs with type 1
		// or 2.
		if (filterProperty == ForecastTaskRunFilter.FILTER_PROPERTY_USED_STATE_TYPE && 
			(integerFilter == ForecastTaskRun.USED_STATE_TYPE_MISSING_WARM_STATE || integerFilter == ForecastTaskRun.USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE)) {			
			return ( (integer != null) && (integer.equals(ForecastTaskRun.USED_STATE_TYPE_MISSING_WARM_STATE) || 
										   integer.equals(ForecastTaskRun.USED_STATE_TYPE_MISSING_DEFAULT_WARM_STATE)) );			
		} else {
			// The -1 "not applicable" used state type passes only a filter of -1.
			return ( (integer != null) && (integer.equals(integerFilter)) );
		}
	}
	
}
