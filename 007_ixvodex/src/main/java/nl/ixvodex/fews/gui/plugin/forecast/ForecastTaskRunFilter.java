/*
 * Narrows an array of ForecastTaskRun entries in one of three modes fixed by the constructor used:
 * a case-insensitive substring match on a text or date property, an equality match on an integer
 * status, or membership of each entry's descriptor in a TaskRunDescriptorSelection. applyFilter
 * dispatches to the mode whose filter value is set. The FILTER_PROPERTY constants choose the
 * property: values 0 to 2 apply to integer filters and 3 to 11 to string filters. A property that
 * does not fit the mode is only detected while looping, so an empty input array returns empty
 * without an error. Results keep the input order.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;

public class ForecastTaskRunFilter {

    public static final int FILTER_PROPERTY_APPROVED_STATUS = 0;
    public static final int FILTER_PROPERTY_SUCCESS_STATUS = 1;
    public static final int FILTER_PROPERTY_USED_STATE_TYPE = 2;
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
     * At most one of stringFilter, integerFilter and branchTaskRunDescriptors is set, and that one
     * picks the mode in applyFilter.
     */
    private String stringFilter = null;
    private Integer integerFilter = null;
    private final TaskRunDescriptorSelection branchTaskRunDescriptors;
    private final int filterProperty;
    private DateFormat dateFormat = null;

    public ForecastTaskRunFilter(String stringFilter, int filterProperty, DateFormat dateFormat) throws IllegalArgumentException {
        Arguments.require.notNullAndNotEmpty(stringFilter).notNull(dateFormat);
        this.stringFilter = stringFilter;
        this.filterProperty = filterProperty;
        this.dateFormat = dateFormat;
        this.branchTaskRunDescriptors = null;
    }

    public ForecastTaskRunFilter(Integer integerFilter, int filterProperty) throws IllegalArgumentException {
        Arguments.require.notNull(integerFilter);
        this.integerFilter = integerFilter;
        this.filterProperty = filterProperty;
        this.branchTaskRunDescriptors = null;
    }
    
    /**
     * The selection is not null-checked. A null selection leaves every mode unset, so applyFilter
     * throws IllegalStateException.
     */
    public ForecastTaskRunFilter(TaskRunDescriptorSelection branchTaskRunDescriptors){
        this.branchTaskRunDescriptors = branchTaskRunDescriptors;
        // -1 matches no property constant; the branch mode never reads filterProperty.
        this.filterProperty = -1;
    }

    public ForecastTaskRun[] applyFilter(ForecastTaskRun[] taskRuns) throws IllegalStateException {
        Arguments.require.notNull(taskRuns);
        // The checks run in a fixed order, string first, then integer, then branch. Each
        // constructor sets only one of these values, so only one branch can apply.
        if (stringFilter != null)
            return filterUsingString(taskRuns);
        else if (integerFilter != null)
            return filterUsingInteger(taskRuns);
        else if(branchTaskRunDescriptors != null)
            return filterUsingBranch(taskRuns);
        else
            throw new IllegalStateException("ForecastTaskRunFilter: filter not initialised");
    }

    private ForecastTaskRun[] filterUsingString(ForecastTaskRun[] taskRuns) throws IllegalArgumentException {

        ArrayBuilder<ForecastTaskRun> result = ForecastTaskRun.clasz.newArrayBuilder();
        String filterValue;

        for (int i = 0; i < taskRuns.length; i++) {
            switch (filterProperty) {
            // Date properties are formatted with the supplied DateFormat before matching, so the
            // filter text matches against the text as displayed. For example, "2023" matches any
            // time0 whose formatted date contains it.
            case FILTER_PROPERTY_T0:
            	filterValue = dateFormat.format(new Date(taskRuns[i].getTaskRunDescriptor().getTime0()));
            	break;
            case FILTER_PROPERTY_DISPATCH_TIME:
            	filterValue = dateFormat.format(new Date(taskRuns[i].getTaskRunDescriptor().getScheduledDispatchTime()));
            	break;
            case FILTER_PROPERTY_WORKFLOW:
            	filterValue = taskRuns[i].getWorkflowName();
            	break;
            case FILTER_PROPERTY_WHAT_IF_SCENARIO:
            	filterValue = taskRuns[i].getWhatIfScenarioName();
            	break;
            case FILTER_PROPERTY_DESCRIPTION:
            	filterValue = taskRuns[i].getDescription();
            	break;
            case FILTER_PROPERTY_FDO:
            	filterValue = taskRuns[i].getFdoName();
            	break;
            case FILTER_PROPERTY_FSS:
            	filterValue = taskRuns[i].getForecastingShellId();
            	break;
            case FILTER_PROPERTY_FSS_GROUP_ID:
            	filterValue = taskRuns[i].getFssGroupId();
            	break;
            case FILTER_PROPERTY_EXPIRY_TIME:
            	filterValue = dateFormat.format(new Date(taskRuns[i].getTaskRunDescriptor().getExpiryTime()));
            	break;
            	// This is reached for integer-only properties (0 to 2) or unknown values, and it
            	// is thrown on the first entry.
            	default:
            		throw new IllegalArgumentException("ForecastTaskRunFilter: invalid filterProperty for stringFilter");
            }
            if (passes(filterValue))
            	result.add(taskRuns[i]);
        }
        return result.build();
    }

    private ForecastTaskRun[] filterUsingInteger(ForecastTaskRun[] taskRuns) throws IllegalArgumentException {

        // Collects matches in a list and converts it to a typed array at the end.
        List<ForecastTaskRun> result = new ArrayList<ForecastTaskRun>();
        Integer filterValue;

        for (int i = 0; i < taskRuns.length; i++) {
            switch (filterProperty) {
            case FILTER_PROPERTY_APPROVED_STATUS:
            	filterValue = taskRuns[i].getForecastApprovedStatusDisplay().getStatus();
            	break;
            case FILTER_PROPERTY_SUCCESS_STATUS:
            	filterValue = taskRuns[i].getForecastSuccessStatusDisplay().getStatus();
            	break;
            case FILTER_PROPERTY_USED_STATE_TYPE:
            	filterValue = taskRuns[i].getForecastUsedStateDisplay().getStatus();
            	break;
        	// Properties 3 to 11 belong to string filters and are rejected here.
        	default:
        		throw new IllegalArgumentException("ForecastTaskRunFilter: invalid filterProperty for integerFilter");
            }
            if (passes(filterValue))
            	result.add(taskRuns[i]);
        }
        return ForecastTaskRun.clasz.newArrayFrom(result);
    }
    
    private ForecastTaskRun[] filterUsingBranch(ForecastTaskRun[] taskRuns) throws IllegalArgumentException {
        // Keeps an entry only when the selection contains its descriptor; the order of the input
        // is kept.
        return ForecastTaskRun.clasz.newArrayFromWhere(taskRuns, taskRun -> branchTaskRunDescriptors.contains(taskRun.getTaskRunDescriptor()));
    }

    private boolean passes(String filterValue) {
        // Both sides are lowercased with the default locale. A null property value never matches,
        // so a filter "rain" matches the workflow "Rainfall" but never an entry without a name.
        return filterValue != null && filterValue.toLowerCase().contains(stringFilter.toLowerCase());
    }
    
    private boolean passes(Integer filterValue) {    	
    	// For the used-state property, a filter of 1 or 2 accepts values 1 and 2 alike. Every
    	// other filter and property needs an exact match, and null values never pass.
    	if(filterProperty == FILTER_PROPERTY_USED_STATE_TYPE 
    			&& (integerFilter == 1 || integerFilter == 2)) { //used state types 1 and 2 match each other
    		return filterValue != null && (filterValue.equals(1) || filterValue.equals(2));
    	} else	
    		return filterValue != null && filterValue.equals(integerFilter);
    }
}
