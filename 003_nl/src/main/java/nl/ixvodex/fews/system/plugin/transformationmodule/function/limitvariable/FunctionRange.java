/*
 * Holds one range-dependent transformation chosen for a stretch of time steps: its start and end
 * time, the limits map per limit variable, the function choice group and the output flag.
 * FunctionReader fills in everything except the times, and FunctionRangeFactory or
 * FunctionReader.getFirstFunction then sets the times.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;

public class FunctionRange {
    /**
     * FunctionRangeFactory sets both times to time steps inside the range, so the span includes
     * both ends; getFirstFunction copies a period's start and end instead.
     */
    private long startTime;
    private long endTime;
    private Map<String, ArrayList<Limits>> limitVariablesRange = null;
    private FunctionChoiceGroup functionChoiceGroup = null;
    /**
     * Stays null when the transformation has no output flag, because FunctionReader turns its
     * empty placeholder back into null.
     */
    private String outputFlag = null;

    public String getOutputFlag() {
        return outputFlag;
    }

    public void setOutputFlag(final String outputFlag) {
        this.outputFlag = outputFlag;
    }

    public FunctionChoiceGroup getFunctionChoiceGroup() {
        return functionChoiceGroup;
    }

    public void setFunctionChoiceGroup(final FunctionChoiceGroup functionChoiceGroup) {
        this.functionChoiceGroup = functionChoiceGroup;
    }

    public Map<String, ArrayList<Limits>> getLimitVariablesRange() {
        return limitVariablesRange;
    }

    public void setLimitVariablesRange(final Map<String, ArrayList<Limits>> limitVariablesRange) {
        this.limitVariablesRange = limitVariablesRange;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }
}
