/*
 * Filters archived forecast runs by a case-insensitive substring match on one property chosen by
 * code. Each run's chosen property is turned into text; times are formatted with the given
 * DateFormat. A run is kept only if that text is non-null and contains the filter string.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

class ForecastArchiveTaskRunFilter {
	public static final Clasz<ForecastArchiveTaskRunFilter> clasz = Clasz.get(ForecastArchiveTaskRunFilter.class);

    /**
     * Codes 1 to 6 match the archive table's column numbers, with FDO being the user id column
     * (4). Status (0) has no filter code.
     */
    private final static int FILTER_PROPERTY_T0 = 1;
    private final static int FILTER_PROPERTY_DISPATCH_TIME = 2;
    private final static int FILTER_PROPERTY_WORKFLOW_ID = 3;
    private final static int FILTER_PROPERTY_FDO = 4;
    private final static int FILTER_PROPERTY_AREA_ID = 5;
    private final static int FILTER_PROPERTY_SOURCE_ID = 6;
    private final String stringFilter;
    private final int filterProperty;
    private final DateFormat dateFormat;

    ForecastArchiveTaskRunFilter(String stringFilter, int filterProperty, DateFormat dateFormat) throws IllegalArgumentException {
        // An empty filter string is rejected here, so every filter built by this constructor
        // narrows by some text.
        Arguments.require.notNullAndNotEmpty(stringFilter).notNull(dateFormat);
        this.stringFilter = stringFilter;
        this.filterProperty = filterProperty;
        this.dateFormat = dateFormat;
    }

    /**
     * Returns a new array; the input array is not changed.
     */
    ForecastArchiveTaskRun[] applyFilter(ForecastArchiveTaskRun[] forecastTaskRuns) throws IllegalStateException {
        Arguments.require.notNull(forecastTaskRuns);
        if (stringFilter != null) {
            return filterUsingString(forecastTaskRuns);
        } else {
            throw new IllegalStateException("ForecastTaskRunFilter: filter not initialised");
        }
    }

   
    private ForecastArchiveTaskRun[] filterUsingString(ForecastArchiveTaskRun[] forecastTaskRuns) throws IllegalArgumentException {
        ArrayList<ForecastArchiveTaskRun> filteredTaskruns = new ArrayList<ForecastArchiveTaskRun>();
        for (ForecastArchiveTaskRun taskRun : forecastTaskRuns) {
            String stringToTestFor;
            switch (filterProperty) {
                case FILTER_PROPERTY_T0:
                    // DateFormat formats the long as milliseconds since the epoch. A message row's
                    // Long.MIN_VALUE is therefore tested as a very early date, not skipped.
                    stringToTestFor = dateFormat.format(taskRun.getTimeZero());
                    break;
                case FILTER_PROPERTY_DISPATCH_TIME:
                	 stringToTestFor = dateFormat.format(taskRun.getDispatchTime());
                	 break;
                case FILTER_PROPERTY_WORKFLOW_ID:
                    stringToTestFor = taskRun.getWorkflowName();
                    break;
                case FILTER_PROPERTY_FDO:
                    stringToTestFor = taskRun.getUserId();
                    break;
                case FILTER_PROPERTY_AREA_ID:
                    stringToTestFor = taskRun.getAreaName();
                    break;
                case FILTER_PROPERTY_SOURCE_ID:
                	stringToTestFor = taskRun.getSourceIds();
                	 break;
                default:
                    // An unknown property code throws on the first run examined, but an empty
                    // input array returns empty without ever checking the code.
                    throw new IllegalArgumentException("ForecastTaskRunFilter: invalid filterProperty for stringFilter");
            }
            if (passes(stringToTestFor)) {
            	filteredTaskruns.add(taskRun);
            }
        }
        // Kept runs stay in their input order.
        return ForecastArchiveTaskRun.clasz.newArrayFrom(filteredTaskruns);
    }

	/**
	 * Example: filter "Rain" passes "coastal rainfall" because both sides are lower-cased; a null
	 * property, as on message rows for text fields, never passes.
	 */
	private boolean passes(String stringToTestFor) {
		return (stringToTestFor != null && stringToTestFor.toLowerCase().contains(stringFilter.toLowerCase()));
	}
}
