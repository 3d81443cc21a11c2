/*
 * Holds one complex transformation for a what-if scenario: a variable, one or more formula
 * strings, the time series set they apply to, and whether the transformation is considered.
 * Formulae sit in an array indexed from zero, and index 0 serves the single-formula accessors. Two
 * static helpers parse a formula with JepPlus. One evaluates it against named values. The other
 * checks that it parses and uses only permitted variable names.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.util.Enumeration;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.libx.jep.JepPlus;

import org.nfunk.jep.SymbolTable;

public class WhatIfScenarioComplexTransformationDataSet implements Cloneable{
    private String variable;
    private String[] formulae;
    private TimeSeriesSet timeSeriesSet;
    private boolean isConsidered;

    /**
     * single formula
     * @param variable
     * @param stringValue
     * @param timeSeriesSet
     * @param considered
     */
    public WhatIfScenarioComplexTransformationDataSet(String variable, String stringValue, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        // Wraps the single formula in a one-element array, so getFormula() and getFormulaCount()
        // behave the same as after the multi-formula constructor.
        this.formulae = new String[1];
        this.formulae[0] = stringValue;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
    }

    /**
     * multiple formulae
     * @param variable
     * @param stringValues
     * @param timeSeriesSet
     * @param considered
     */
    public WhatIfScenarioComplexTransformationDataSet(String variable, String[] stringValues, TimeSeriesSet timeSeriesSet, boolean considered) {
        this.variable = variable;
        // Keeps the caller's array itself, so its length fixes the formula count and later writes
        // through either reference are seen by the other.
        this.formulae = stringValues;
        this.timeSeriesSet = timeSeriesSet;
        this.isConsidered = considered;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getFormula() {
        return formulae[0];
    }

    public String getFormula(int index) {
        String value = null;
        // Indexes at or past the end yield null instead of throwing.
        if( index< formulae.length) {
            value = formulae[index];
        }
        return value;
    }

    public void setForumla(String formula) {
        this.formulae[0] = formula;
    }

    public void setFormula(int index, String formula) {
        // Writes past the end are ignored; the array never grows.
        if( index>= formulae.length) {
            return;
        }
        this.formulae[index] = formula;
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
    public WhatIfScenarioComplexTransformationDataSet clone() {
        try {
            // Object.clone copies fields one to one, so the clone shares the formulae array and
            // time series set with this object; the catch cannot run because the class implements
            // Cloneable.
            return (WhatIfScenarioComplexTransformationDataSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public int getFormulaCount() {
        return this.formulae.length;
    }

    public static double computeComplexArithmetic(String formula, String[] variables, double[] variableValues) {
        JepPlus function = new JepPlus();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);

        // Only indexes that have a value are bound: with variables {a, b} and values {2.0}, only a
        // is added.
        for (int i = 0; i < variables.length; i++) {
            if( variableValues.length>i ) function.addVariable(variables[i], variableValues[i]);
         }

        function.parseExpression(formula);
        String errorInfo = function.getErrorInfo();
        // A parse error becomes an IllegalArgumentException carrying the parser's error text and
        // the formula.
        if (function.hasError()) {
            throw new IllegalArgumentException(errorInfo+ " see in expression "+ formula);
        }
        return function.getValue();
    }

    public static boolean isValidComplexArithmetic(String formula, String[] allowedVariables ) {
        JepPlus function = new JepPlus();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression(formula);
        function.getErrorInfo();
        if (function.hasError()) {
            return false;
        }
        //all the used variables should be in allowed variables;
        SymbolTable symbolTable = function.getSymbolTable();
        Enumeration eSymbol =  symbolTable.keys();
        while(eSymbol.hasMoreElements()){
            boolean found =false;
            String variable = (String)eSymbol.nextElement();
            for (String allowedVariable : allowedVariables) {
                if (allowedVariable.equalsIgnoreCase(variable)) {
                    found = true;
                    break;
                }
            }
            if( found== false ) return false;
        }
        return true;
    }
}
