/*
 * Converts a value by finding, in a map from value ranges to equations, the equation whose range
 * holds the value, writing the value into that equation's first input variable and evaluating it.
 * A second map serves reverseConvert in the same way, and without one the converter reports that
 * it is not reversible. Ranges sit in TreeMaps ordered by Limits.compareTo, lower limit first. A
 * range holds its lower bound but not its upper bound, so a value equal to an upper limit belongs
 * to the next range. With extrapolation on, values beyond the outer ranges use the edge equation;
 * otherwise the result is NaN.
 */
package nl.ixvodex.fews.util.converter;

import java.util.Map;
import java.util.TreeMap;

public class EquationConverter implements Converter
{
    //fields
    private final TreeMap<Limits, Equation> functionMap;         //maps the function to limits
    private final TreeMap<Limits, Equation> reverseFunctionMap;  //maps the reverse function to limits
    private boolean extrapolation = false;                       //follow extrapolation rules

    //constructor
    public EquationConverter(Map<Limits, Equation> functionMap, Map<Limits, Equation> reverseFunctionMap)
    {
        if( functionMap == null )
            throw new IllegalArgumentException( "functionMap missing" );
        // Copying into a TreeMap sorts the ranges and keeps later changes to the caller's map from
        // reaching the converter.
        this.functionMap = new TreeMap<>(functionMap);

        if( reverseFunctionMap == null )
            this.reverseFunctionMap = new TreeMap<>();
        else
            this.reverseFunctionMap = new TreeMap<>(reverseFunctionMap);
    }

    @Override
    public double convert(double input)
    {
        // The range lookup uses the value narrowed to float, while the equation receives the full
        // double.
        final Equation equation = getEquation((float) input, functionMap);
        if (equation == null)
            return Double.NaN;
        final String[] inputVariables = equation.getInputVariables();
        // Equations without inputs, such as ConstantValueEquation, are evaluated with no input
        // set.
        if (inputVariables.length > 0)
            equation.setVariableValue(inputVariables[0], input);
        return equation.getValue();
    }

    @Override
    public double reverseConvert( double input )
    {
        final Equation equation = getEquation((float) input, reverseFunctionMap );
        if( equation == null )
            return Double.NaN;
        final String[] inputVariables = equation.getInputVariables();
        if( inputVariables.length > 0 )
            equation.setVariableValue( inputVariables[0],input );
        return equation.getValue();
    }

    @Override
    public boolean isReversable()
    {
        // The converter counts as reversible only when at least one reverse range exists.
        return reverseFunctionMap.size()>0;
    }

    @Override
    public void setExtrapolationAllowed(boolean extrapolate)
    {
        extrapolation = extrapolate;
    }

    @Override
    public boolean isExtrapolationAllowed()
    {
        return extrapolation;
    }

    //private method(s)
    private Equation getEquation(float limit, TreeMap<Limits, Equation> functionMap)
    {
        //Check for no function
        if (functionMap.size() == 0)
            return null;

        //Iterate
        for (Map.Entry<Limits, Equation> Limits : functionMap.entrySet()) 
        {
            final Limits key = Limits.getKey();
            // The first range in ascending order where lower <= value < upper wins. For example,
            // with [0,10) and [10,20), a value of 10 selects the second range.
            if (key.containsUntill(limit))
                return Limits.getValue();
        }
        // Only values outside all ranges extrapolate, so a value in a gap between ranges still
        // yields null. A value exactly equal to the last upper limit is neither contained nor
        // greater than it, so with [10,20) the value 20 gives NaN.
        if( extrapolation )
        {
            final Limits firstKey = functionMap.firstKey();
            if( limit < firstKey.getLowerLimit() )
                return functionMap.get(firstKey );
            final Limits lastKey = functionMap.lastKey();
            if( limit > lastKey.getUpperLimit() )
                return functionMap.get(lastKey );
        }
        return null;
    }

    //overrided methods
    @Override
    public String toString()
    {
        // Renders the ranges as a chain of conditional expressions. Equations with ranges [0,10)
        // and [10,20) over input x print as x<0.0?NaN:x<10.0?A:x<=20.0?B:NaN, where A and B are
        // the equations' own texts.
        final StringBuilder res = new StringBuilder();
        String lastValue = "NaN";
        Map.Entry<Limits, Equation> lastEntry = null;
        for (Map.Entry<Limits, Equation> Limits : functionMap.entrySet())
        {
            final Limits key = Limits.getKey();
            final String[] inputVariables = Limits.getValue().getInputVariables();
            // Equations without input variables are left out of the text.
            if (inputVariables.length == 0)
                continue;
            res.append(inputVariables[0])
                    .append("<").append(key.getLowerLimit())
                    .append("?").append(lastValue)
                    .append(":");
            lastValue = Limits.getValue().toString();
            lastEntry = Limits;
        }
        if (lastEntry != null)
        {
            final String[] inputVariables = lastEntry.getValue().getInputVariables();
            if (inputVariables.length > 0)
            {
                res.append(inputVariables[0])
                        .append("<=").append(lastEntry.getKey().getUpperLimit())
                        .append("?").append(lastValue)
                        .append(':')
                        .append("NaN");
            }
        }
        return res.toString();
    }
}
