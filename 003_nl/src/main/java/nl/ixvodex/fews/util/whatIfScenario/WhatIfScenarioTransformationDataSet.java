/*
 * Holds one transformation setting: a variable, an operator string that can be replaced later, one
 * or more numeric values, the time series set they target, and a considered flag. The length of
 * the value array is fixed at construction. The index-based accessors read NaN past its end and
 * ignore writes past it instead of throwing.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class WhatIfScenarioTransformationDataSet implements Cloneable {

    public WhatIfScenarioTransformationDataSet(String variable, String operatorString, double value, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.operator = operatorString;
        // Wraps the single value in a one-element array, so getValue, the index accessors and
        // getValueCount (which returns 1) behave the same for both constructors.
        this.values = new double[1];
        this.values[0] = value;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
    }

    public WhatIfScenarioTransformationDataSet(String variable, String operatorString, double[] values, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.operator = operatorString;
        // Stores the caller's array itself, so later changes made by either side are seen by both.
        this.values = values;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
    }

    public String getVariable() {
        return variable;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public double getValue() {
        return values[0];
    }

    public double getValue(int index) {
        // Example: with two values, getValue(1) returns the second value and getValue(2) returns
        // NaN.
        return index < values.length ? values[index] : Double.NaN;
    }

    public void setValue(Double value) {
        values[0] = value == null ? Double.NaN : value;
    }

    public void setValue(int index, Double value) {
        if (index >= values.length) return;
        // A null argument is stored as NaN.
        values[index] = value == null ? Double.NaN : value;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public boolean isConsidered() {
        return isConsidered;
    }

    public void setConsidered(boolean considered) {
        isConsidered = considered;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the values array, so setValue on either instance changes
        // both, while operator and considered stay independent.
        return super.clone();
    }

    public int getValueCount() {
        return values.length;
    }

// ********************
// Instance variables
// ********************
    private final String variable;
    private String operator;
    private final double[] values;
    private final TimeSeriesSet timeSeriesSet;
    private boolean isConsidered;

}
