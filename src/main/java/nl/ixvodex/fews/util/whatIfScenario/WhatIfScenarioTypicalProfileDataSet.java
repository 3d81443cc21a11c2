/*
 * Holds a typical profile for one variable of a what-if scenario: a time series array, the time
 * series set it applies to, whether it is considered, and an int profile type. The profile type
 * starts at TYPICAL (0), and setProfileType stores any int without checking it against the four
 * constants.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class WhatIfScenarioTypicalProfileDataSet implements Cloneable{
    /**
     * Profile type codes for profileType, numbered 0 to 3.
     */
    public static final int TYPICAL = 0;
    public static final int DAY = 1;
    public static final int YEAR = 2;
    public static final int HISTORICAL = 3;

    private String variable;
    private TimeSeriesArray timeSeriesArray;
    private TimeSeriesSet timeSeriesSet;
    private boolean isConsidered;
    /**
     * Not set by the constructor, so every new instance starts as TYPICAL.
     */
    private int profileType = 0;

    public WhatIfScenarioTypicalProfileDataSet(String variable, TimeSeriesArray timeSeriesArray, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.timeSeriesArray = timeSeriesArray;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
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

    public void setTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
        this.timeSeriesArray = timeSeriesArray;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public void setTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
        this.timeSeriesSet = timeSeriesSet;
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
