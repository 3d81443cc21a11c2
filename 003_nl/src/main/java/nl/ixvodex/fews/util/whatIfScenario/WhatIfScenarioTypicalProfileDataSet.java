/*
 * Describes one profile input: a variable name, a time series array and the set it belongs to, an
 * optional factors array with its own set, a considered flag, and an int profile type that
 * defaults to TYPICAL. Every field can be replaced through setters. isEmpty treats the profile as
 * empty only when neither array holds a non-missing value. compareTo orders profiles by variable,
 * profile type, parameter, location set and then the individual locations.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class WhatIfScenarioTypicalProfileDataSet implements Cloneable, Comparable<WhatIfScenarioTypicalProfileDataSet> {
    public static final Clasz<WhatIfScenarioTypicalProfileDataSet> clasz = Clasz.get(WhatIfScenarioTypicalProfileDataSet.class);
    //profileType enumaration
    public static final int TYPICAL = 0;
    public static final int DAY = 1;
    public static final int YEAR = 2;
    public static final int HISTORICAL = 3;

    public WhatIfScenarioTypicalProfileDataSet(String variable, TimeSeriesArray timeSeries, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.timeSeriesArray = timeSeries;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
    }

    /**
     * The first constructor leaves factorsArray and factorSeriesSet null; this one fills them when
     * a factors series accompanies the profile.
     */
    public WhatIfScenarioTypicalProfileDataSet(String variable, TimeSeriesArray timeSeries, TimeSeriesSet timeSeriesSet, TimeSeriesArray factorsArray, TimeSeriesSet factorSeriesSet, boolean considered) {
        this.variable = variable;
        this.timeSeriesArray = timeSeries;
        this.timeSeriesSet = timeSeriesSet;
        this.factorsArray = factorsArray;
        this.factorSeriesSet = factorSeriesSet;
        this.isConsidered = considered;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone refers to the same TimeSeriesArray and TimeSeriesSet objects,
        // but replacing a field through a setter on one copy does not affect the other.
        return super.clone();
    }

    public String getVariable() {
		return variable;
    }
    
    public void setVariable(String variable) {
        this.variable = variable;
    }

	public TimeSeriesArray getTimeSeriesArray() {
		return timeSeriesArray;
	}

    public TimeSeriesArray getFactorsArray() {
        return factorsArray;
    }

    public void setTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
        this.timeSeriesArray = timeSeriesArray;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public void setTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
        this.timeSeriesSet = timeSeriesSet;
    }

    public void setFactorsArray(TimeSeriesArray timeSeriesArray) {
        this.factorsArray = timeSeriesArray;
    }

    /**
     * @param timeSeriesSet for factors
     */
    public void setFactorsTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
        this.factorSeriesSet = timeSeriesSet;
    }

    public TimeSeriesSet getFactorsTimeSeriesSet() {
        return factorSeriesSet;
    }

    public boolean isConsidered() {
        return isConsidered;
    }

    public void setConsidered(boolean considered) {
        isConsidered = considered;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

	public boolean isEmpty() {
		// Both sides must be empty, meaning the array is null or holds only missing values.
		// Example: a null timeSeriesArray with a factorsArray holding one real value gives false.
		return (timeSeriesArray == null || ! timeSeriesArray.containsNonMissingValue())
				&&
				(factorsArray == null || ! factorsArray.containsNonMissingValue());
	}

	// sort by variable, profileType, parameterId, locationSetId, locations
	@Override
	public int compareTo(WhatIfScenarioTypicalProfileDataSet o) {
		// Expects variable and timeSeriesSet to be non-null on both sides; a null raises
		// NullPointerException here or in the parameter comparison below.
		int compare = variable.compareTo(o.variable);
		if (compare != 0)
			return compare;
		// Example: DAY (1) against HISTORICAL (3) gives -1, so profile type decides before the
		// parameter is looked at.
		compare = profileType < o.profileType ? -1 : profileType == o.profileType ? 0 : 1;
		if (compare != 0)
			return compare;
		compare = timeSeriesSet.getParameter().compareTo((Entry) o.timeSeriesSet.getParameter());
		if (compare != 0)
			return compare;
		// The location sets are compared only when this side has one; otherwise ordering falls
		// through to the location lists.
		if( timeSeriesSet.getLocationSet() != null ) {
			compare = timeSeriesSet.getLocationSet().compareTo(o.timeSeriesSet.getLocationSet());
			if (compare != 0)
				return compare;
		}
		int countl = timeSeriesSet.getLocations(Period.ANY_TIME).size();
		int countr = o.timeSeriesSet.getLocations(Period.ANY_TIME).size();
		// Fewer locations sorts first. This step also ensures both lists have the same length
		// before the loop below indexes into right.
		compare = countl < countr ? -1 : countl == countr ? 0 : 1;
		if (compare != 0)
			return compare;
		Locations left = timeSeriesSet.getLocations(Period.ANY_TIME);
		Locations right = o.timeSeriesSet.getLocations(Period.ANY_TIME);
		int count = left.size();
		// Walks both location lists in their stored order; the first location that differs decides
		// the result.
		for (int i = 0; i < count; i++) {
			compare = ((Location) left.get(i)).compareTo((Entry) (Location) right.get(i));
			if (compare != 0)
				return compare;
		}
		return 0;
	}

// ********************
// Instance variables
// ********************
	private String variable;
    private TimeSeriesArray timeSeriesArray;
    private TimeSeriesSet timeSeriesSet;
    private TimeSeriesSet factorSeriesSet = null;
    private TimeSeriesArray factorsArray;
    private boolean isConsidered;
    /**
     * Starts as TYPICAL (0) until setProfileType changes it.
     */
    private int profileType = TYPICAL;

}
