/*
 * Holds one stretch of the time series where a single range-dependent function applies, with the
 * per-limit-variable Limits that selected it and its output flag. FunctionReader sets the
 * function, flag and limits when it finds a match, and FunctionRangeFactory later sets the start
 * and end times while walking the time steps.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.util.converter.Limits;

public class FunctionRange {

    private long startTime;
    /**
     * Either the step where a limit variable left its range, which is also the next range's start,
     * or the last time step.
     */
    private long endTime;
    private Map<String, ArrayList<Limits>> limitVariablesRange;
    private FunctionChoiceGroup functionChoiceGroup;
    private String outputFlag;

    public FunctionRange() {

    }

    public String getOutputFlag() {
        return outputFlag;
    }

    public void setOutputFlag(String outputFlag) {
        this.outputFlag = outputFlag;
    }

    public FunctionChoiceGroup getFunctionChoiceGroup() {
        return functionChoiceGroup;
    }

    public void setFunctionChoiceGroup(FunctionChoiceGroup functionChoiceGroup) {
        this.functionChoiceGroup = functionChoiceGroup;
    }

    public Map<String, ArrayList<Limits>> getLimitVariablesRange() {
        return limitVariablesRange;
    }

    public void setLimitVariablesRange(Map<String, ArrayList<Limits>> limitVariablesRange) {
        this.limitVariablesRange = limitVariablesRange;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
