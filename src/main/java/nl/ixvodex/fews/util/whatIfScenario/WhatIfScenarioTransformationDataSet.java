/*
 * Holds one value transformation for a what-if scenario: a variable, an operator string, one or
 * more numeric values, the time series set they apply to, and whether it is considered. Values
 * live in an array indexed from zero; index 0 serves the single-value accessors, and NaN marks a
 * missing value.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class WhatIfScenarioTransformationDataSet implements Cloneable{
    private String variable;
    private String operator;
    private double[] values;
    private TimeSeriesSet timeSeriesSet;
    private boolean isConsidered;

    public WhatIfScenarioTransformationDataSet(String variable, String operator, double value,TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.operator = operator;
        // A single value becomes a one-element array, so getValueCount() returns 1.
        this.values = new double[1];
        this.values[0] = value;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
    }

    public WhatIfScenarioTransformationDataSet(String variable, String operator, double[]values, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        this.operator = operator;
        // The caller's array is kept as is and fixes the value count.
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
        // Past the end yields NaN rather than an exception.
        if(index< this.values.length ) {
            return this.values[index];
        }
        else return Double.NaN;
    }

    public void setValue(Double value){
        // A null value is stored as NaN, since the array holds primitives.
        if( value==null) this.values[0] = Double.NaN;
        else this.values[0] = value;
    }

    public void setValue(int index, Double value){
        // Out-of-range writes are ignored; the array does not grow.
        if( index>= this.values.length )  return;
        if( value==null) this.values[index] = Double.NaN;
        else this.values[index] = value;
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getValueCount() {
        return this.values.length;
    }
}
