/*
 * Static helpers for lookup tables: a direction check for float tables, parsing of configured
 * values and separator types, conversion of Castor rule criteria into LookupRuleCriterias, and
 * writing a value into every series of a TimeSeriesArrays. For matrix lookups, getLookUpIndexes
 * turns an input value into an Indexes holder with two neighbouring 1-based positions and a
 * fraction. linearInterpolate or bilinearInterpolate then apply that holder to a second matrix
 * holding the output values. Interpolation type strings are matched against LINEAR and CLASS
 * ignoring case, and any other type produces NaN of the matching number type.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Enumeration;

import nl.ixvodex.fews.castor.ConditionComplexType;
import nl.ixvodex.fews.castor.ConditionGroupComplexType;
import nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem;
import nl.ixvodex.fews.castor.RuleCriteriaComplexType;
import nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.types.SeperaterEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LookupUtils
{
    private static final String emptyString = "";

    /**
     * getIndex compares value text against MISSING ignoring letter case.
     */
    public final static String MISSING = "missing";
    public final static float MISSINGVALUE = -9999;
    public final static String LINEAR = "linear";
    /**
     * Compared with equalsIgnoreCase in this class, so any letter case selects nearest-entry
     * lookup here.
     */
    public static final String CLASS = "class";

     //This method test whether the array is sorted ascending or descending
    public static void isAscendingOrDescending(float[] input) throws WorkflowPluginException
    {
        //if all values are equal throw no exception

        float prevValue = input[0];
        // Each step from input[i-1] to input[i] counts as ascending, as descending, or as both
        // when the values are equal. input must hold at least one element, because input[0] is
        // read before the loop.
        int ascending = 0, descending = 0;

        for (int i = 1; i < input.length; i++)
        {
            if (input[i] >= prevValue)
                ascending++;
            if (input[i] <= prevValue)
                descending++;

            prevValue = input[i];
        }

        //If we have a mix between ascending and descending in the array throw exception
        if (ascending != input.length && descending != input.length)
        {
            // The larger count sets the expected direction, and a tie counts as descending. For
            // [1, 2, 3, 2] the counts are 2 and 1, so the table is taken as ascending and the drop
            // at index 3 throws. An all-equal table has no step against either direction and
            // passes.
            boolean isAscending = (ascending > descending);
            prevValue = input[0];
            for (int i = 1; i < input.length; i++)
            {
                // The first step against the expected direction throws through logTableData, so
                // later steps are not examined.
                if (input[i] < prevValue && isAscending)
                    logTableData(input, i);
                if (input[i] > prevValue && !isAscending)
                    logTableData(input, i);
                prevValue = input[i];
            }
        }
    }


    private static void logTableData(float[] input, int index) throws WorkflowPluginException
    {
        StringBuilder stringBuilder = new StringBuilder();
        // The message shows the values at index - 3 through index + 2 and skips positions outside
        // the array; for index 3 in a four-value table that is all four values.
        final int startIndex = index - 3;
        final int endIndex = index + 3;

        for (int i = startIndex; i < endIndex; i++)
            if (i >=0 && i< input.length)
                stringBuilder.append(" "+input[i]);

        // Always throws, so a call to this method never returns normally.
        throw new WorkflowPluginException("Table data is not ascending or descending:"+stringBuilder);
    }
     //This converts SERperatorEnumstring to an char corresponding to newline or space
    public static char getCharSeperator(String type)
    {
        // Only LINESEPERATER changes the result; the single and double quote types get the same
        // space as every other type.
        int returnValue = 32;//space
        if (type.equalsIgnoreCase(SeperaterEnumStringType.LINESEPERATER.toString()))
            returnValue = 13;//new line
        else if (type.equalsIgnoreCase(SeperaterEnumStringType.SINGLEQUOTE.toString()) || type.equalsIgnoreCase(SeperaterEnumStringType.DOUBLEQUOTE.toString()))
            returnValue = 32;//space for csv file all the values are separated by space or \n

        return (char)returnValue;
    }
     //This method  return index and value for  mapping   an input variable between two index values
    public static float getIndex(String value, int type)
    {
        // Returns NaN when the text is MISSING in any letter case or when type is not 0, 1, 2 or
        // 8. Otherwise the text must parse as a float, or a NumberFormatException propagates.
        if (!value.equalsIgnoreCase(MISSING) && (type == 2 || type == 8
                || type == 1 || type == 0))
            return Float.parseFloat(value);
        else
            return Float.NaN;
    }

    //This function is to convert castor object to equivalent lookup rule classes
     public static LookupRuleCriterias getRuleCriteriasFromCastor(RuleCriteriasComplexType ruleCriteriaType)
    {
        // Stays null, and is returned as null, when ruleCriteriaType is null or has no criteria
        // items.
        LookupRuleCriterias lookupRuleCriterias = null;
        if (ruleCriteriaType != null && ruleCriteriaType.getRuleCriteriasComplexTypeItemCount() > 0)
        {
            // The preferred color is passed to the constructor only when one is configured.
            if (ruleCriteriaType.getRulePreferredColor() != null)
                lookupRuleCriterias = new LookupRuleCriterias(ruleCriteriaType.getRule(), ruleCriteriaType.getRuleIndex(), ruleCriteriaType.getIndextype().getType(), HtmlColor.get(ruleCriteriaType.getRulePreferredColor().toString()));
            else
                lookupRuleCriterias = new LookupRuleCriterias(ruleCriteriaType.getRule(), ruleCriteriaType.getRuleIndex(), ruleCriteriaType.getIndextype().getType());


            // Each criteria item becomes one add call with six parallel arrays. The arrays grow
            // one slot per rule, so index m refers to the same rule in every array.
            for (int ruleCriteriaCount = 0, n = ruleCriteriaType.getRuleCriteriasComplexTypeItemCount(); ruleCriteriaCount < n; ruleCriteriaCount++)
            {
                RuleCriteriaComplexType ruleCriteriaComplexType = ruleCriteriaType.getRuleCriteriasComplexTypeItem(ruleCriteriaCount).getRuleCriteria();
                // The value type comes from the parent criteria set, so every rule in every item
                // is converted with the same type.
                int valueType = ruleCriteriaType.getValuetype().getType();
                String startBracket[] = Clasz.strings.emptyArray();
                String variable[] = Clasz.strings.emptyArray();
                String operator[] = Clasz.strings.emptyArray();
                String logical[] = Clasz.strings.emptyArray();
                Object value[] = Clasz.objects.emptyArray();
                String endBracket[] = Clasz.strings.emptyArray();

                for (Enumeration e = ruleCriteriaComplexType.enumerateRuleCriteriaComplexTypeItem(); e.hasMoreElements();)
                {
                    final RuleCriteriaComplexTypeItem ruleCriteriaChoiceType = (RuleCriteriaComplexTypeItem) e.nextElement();
                    int m;
                    // A choice that is neither a rule nor a rule group adds nothing to the arrays.
                    if (ruleCriteriaChoiceType.getRuleCriteriaComplexTypeChoice().getRule() != null)
                    {
                        ConditionComplexType ruleType =  ruleCriteriaChoiceType.getRuleCriteriaComplexTypeChoice().getRule();
                        variable = Clasz.strings.resizeArray(variable, variable.length + 1);
                        m = variable.length - 1;

                        operator = Clasz.strings.resizeArray(operator, operator.length + 1);
                        value = Clasz.objects.resizeArray(value, value.length + 1);
                        logical = Clasz.strings.resizeArray(logical, logical.length + 1);
                        fillRule(ruleType, m, variable, operator, logical, value, valueType);


                        // The bracket arrays grow after fillRule so that they end at the same
                        // length as variable, with emptyString meaning no bracket at that rule.
                        startBracket = Clasz.strings.resizeArray(startBracket, startBracket.length + 1);
                        startBracket[m] = emptyString;
                        endBracket = Clasz.strings.resizeArray(endBracket, endBracket.length + 1);
                        endBracket[m] = emptyString;

                    }
                    else if (ruleCriteriaChoiceType.getRuleCriteriaComplexTypeChoice().getRuleGroup() != null)
                    {
                        ConditionGroupComplexType conditionGroup = ruleCriteriaChoiceType.getRuleCriteriaComplexTypeChoice().getRuleGroup();
                        // A group first adds a start slot holding " ( " at the position its first
                        // rule will take. That first rule reuses the slot, because variable is not
                        // yet longer than startBracket.
                        startBracket = Clasz.strings.resizeArray(startBracket, startBracket.length + 1);
                        m = startBracket.length - 1;
                        startBracket[m] =  " ( ";
                        for (Enumeration enumRule = conditionGroup.enumerateConditionGroupComplexTypeItem(); enumRule.hasMoreElements();)
                        {
                            ConditionGroupComplexTypeItem conditionGroupChoiceType = (ConditionGroupComplexTypeItem) enumRule.nextElement();

                                ConditionComplexType ruleType = conditionGroupChoiceType.getRule();
                                variable = Clasz.strings.resizeArray(variable, variable.length + 1);
                                m = variable.length - 1;

                                operator = Clasz.strings.resizeArray(operator, operator.length + 1);
                                value = Clasz.objects.resizeArray(value, value.length + 1);
                                logical = Clasz.strings.resizeArray(logical, logical.length + 1);
                                fillRule(ruleType, m, variable, operator, logical, value, valueType);

                                // Each later rule in the group finds variable longer than
                                // startBracket and adds an emptyString slot. For a rule A followed
                                // by a group of B and C, startBracket becomes [emptyString, " ( ",
                                // emptyString] and endBracket becomes [emptyString, emptyString,
                                // ")"].
                                if (variable.length > startBracket.length)
                                {
                                    startBracket = Clasz.strings.resizeArray(startBracket, startBracket.length + 1);
                                    startBracket[m] = emptyString;
                                }

                                endBracket = Clasz.strings.resizeArray(endBracket, endBracket.length + 1);
                                endBracket[m] = emptyString;

                        }
                        // After the inner loop m is the position of the group's last rule, which
                        // receives the closing bracket.
                        endBracket[m] =  ")";

                    }
                }

                // This criteria item's logical operator falls back to emptyString when none is
                // configured.
                String ruleCriteriaLogicalOperator = emptyString;
                if (ruleCriteriaType.getRuleCriteriasComplexTypeItem(ruleCriteriaCount).getRuleCriteriaLogicalOperator() != null)
                    ruleCriteriaLogicalOperator = ruleCriteriaType.getRuleCriteriasComplexTypeItem(ruleCriteriaCount).getRuleCriteriaLogicalOperator().toString();

                lookupRuleCriterias.add(startBracket, variable, operator, value, logical, endBracket, ruleCriteriaLogicalOperator);
            }
        }
        return lookupRuleCriterias;
    }

    public static void putValue(TimeSeriesArrays timeSeriesArrays, long time, float value)
    {
        // Writes the same value at the given time into every series of the collection.
        for (int i = 0, s = timeSeriesArrays.size(); i < s; i++)
            timeSeriesArrays.get(i).putValue(time, value);
    }
      public static void putMissingValue(TimeSeriesArrays timeSeriesArrays, long time)
    {
        // Same loop as putValue, with NaN written at the given time in each series.
        for (int i = 0, s = timeSeriesArrays.size(); i < s; i++)
            timeSeriesArrays.get(i).putValue(time, Float.NaN);
    }

    private static void fillRule(ConditionComplexType ruleType, int mPos, String[] variable, String[] operator, String[] logical, Object[] value, int valueType)
    {
        // Fills slot mPos of each parallel array. The value is converted by LookupMatrix.getValue
        // using the shared value type, and an absent logical operator becomes emptyString.
        variable[mPos] = ruleType.getVariable();
        operator[mPos] = ruleType.getOperator().toString();
        value[mPos] = LookupMatrix.getValue(ruleType.getValue(), valueType);
        if (ruleType.getLogical() != null)
            logical[mPos] = ruleType.getLogical().toString();
        else
            logical[mPos] = emptyString;
    }

    public static Object getLookUpValue(Object rowLookupValue, LookupMatrix rowLookupMatrix, Object columnLookupValue, LookupMatrix columnLookupMatrix, LookupMatrix binaryLookupMatrix, String interpolationType)
    {

        // Returns null if either axis yields no Indexes; otherwise the two fractional positions
        // are combined on binaryLookupMatrix.
        Indexes rowIndexes = getLookUpIndexes(rowLookupValue, rowLookupMatrix);
        Indexes columnIndexes = getLookUpIndexes(columnLookupValue, columnLookupMatrix);
        Object outputValue = null;
        if (rowIndexes != null && columnIndexes != null)
            outputValue = bilinearInterpolate(rowIndexes, columnIndexes, binaryLookupMatrix, interpolationType);
        return outputValue;
    }
      public static Object getLookUpValue(Object lookupValue, LookupMatrix lookupMatrix, LookupMatrix binaryLookupMatrix, String interpolationType)
    {
        // One-axis form: the single fractional position is applied to binaryLookupMatrix.
        Indexes indexes = getLookUpIndexes(lookupValue, lookupMatrix);
        if (indexes == null)
            return null;
        return linearInterpolate(indexes, binaryLookupMatrix, interpolationType);
    }


    private static Indexes getLookUpIndexes(Object lookupValue, LookupMatrix lookupMatrix)
    {
        Indexes indexes = null;
        // LookupMatrix positions run from 1 to getCapacity() here, and the range test treats
        // getValue(1) as the low end. lookupValue must be the same boxed type as the table values,
        // because a raw compareTo on a Float or Double accepts only its own type.
        Object firstTableValue = lookupMatrix.getValue(1);
        Object lastTableValue = lookupMatrix.getValue(lookupMatrix.getCapacity());
        if (((Comparable) lookupValue).compareTo(firstTableValue) >= 0 && ((Comparable) lookupValue).compareTo(lastTableValue) < 0)
        {
            int capacity = lookupMatrix.getCapacity();
            for (int i = 1; i < capacity; i++)
            {
                Object lowerValue = lookupMatrix.getValue(i);
                Object upperValue = lookupMatrix.getValue(i + 1);
                // The half-open test lower <= value < upper never matches two equal neighbours, so
                // the factor never divides by zero, and the first matching pair wins. With table
                // 10, 20, 30 and value 25, the pair is positions 2 and 3 with factor 0.5.
                if ((((Comparable) lookupValue).compareTo(lowerValue) >= 0 && ((Comparable) lookupValue).compareTo(upperValue) < 0))
                {
                    if (lowerValue instanceof Float)
                    {
                        float float1 = (Float) lowerValue;
                        float float2 = (Float) upperValue;
                        Float factor = (((Float) lookupValue - float1) / (float2 - float1));
                        indexes = new Indexes(i, i + 1, new Float(factor));
                    }
                    else if (lowerValue instanceof Double)
                    {
                        double double1 = (Double) lowerValue;
                        double double2 = (Double) upperValue;
                        Double factor = (((Double) lookupValue - double1) / (double2 - double1));
                        indexes = new Indexes(i, i + 1, new Double(factor));
                    }
                    else
                        throw new IllegalArgumentException("only Matrix data of type float, double supported");
                    break;
                }
            }
        }
        else
        {
            // Outside the range both positions point at the same end and the factor is 1 in the
            // table's own number type, so both interpolators return that end's value. With table
            // 10, 20, 30, value 5 gives (1, 1), and value 30, equal to the last entry, gives (3,
            // 3).
            Number factor;
            if (firstTableValue instanceof Double)
                factor = new Double(1);
            else
                factor = new Float(1);

            if (((Comparable) lookupValue).compareTo(firstTableValue) < 0)
                indexes = new Indexes(1, 1, factor);
            else if (((Comparable) lookupValue).compareTo(lastTableValue) >= 0)
                indexes = new Indexes(lookupMatrix.getCapacity(), lookupMatrix.getCapacity(), factor);
        }
        return indexes;
    }


    private static Object linearInterpolate(Indexes indexes, LookupMatrix lookupMatrix, String interpolationType)
    {
        // The branch follows the factor's type, which getLookUpIndexes took from the table, and
        // the output matrix values are cast to that same type.
        if (indexes.getFactor() instanceof Double)
        {
            double factor = (Double) indexes.getFactor();
            if (interpolationType.equalsIgnoreCase(LINEAR))
            {
                double lowerValue = (Double) lookupMatrix.getValue(indexes.getLowerIndex());
                double upperValue = (Double) lookupMatrix.getValue(indexes.getUpperIndex());
                return new Double(lowerValue + factor * (upperValue - lowerValue));
            }
            else if (interpolationType.equalsIgnoreCase(CLASS))
            {
                // Class lookup takes the nearest entry, and a factor of exactly 0.5 goes to the
                // lower position.
                if (factor <= 0.5)
                    return (Double) lookupMatrix.getValue(indexes.getLowerIndex());
                else
                    return (Double) lookupMatrix.getValue(indexes.getUpperIndex());
            }
            else
                return new Double(Double.NaN);
        }
        else
        {
            // Float branch, mirroring the Double branch above step for step.
            float factor = (Float) indexes.getFactor();
            if (interpolationType.equalsIgnoreCase(LINEAR))
            {
                float lowerValue = (Float) lookupMatrix.getValue(indexes.getLowerIndex());
                float upperValue = (Float) lookupMatrix.getValue(indexes.getUpperIndex());
                return new Float(lowerValue + factor * (upperValue - lowerValue));

            }
            else if (interpolationType.equalsIgnoreCase(CLASS))
            {
                if (factor <= 0.5)
                    return (Float) lookupMatrix.getValue(indexes.getLowerIndex());
                else
                    return (Float) lookupMatrix.getValue(indexes.getUpperIndex());
            }
            else
                return new Float(Float.NaN);
        }
    }

    private static Object bilinearInterpolate(Indexes rowIndexes, Indexes columnIndexes, LookupMatrix lookupMatrix, String interpolationType)
    {
        float outpRowLowerColumnLower, outpRowHigherColumnLower, outpRowLowerColumnHigher, outpRowHigherColumnHigher;
        // Only Float factors on both axes are interpolated; if either factor is a Double, the
        // result is a Double NaN.
        if (!(rowIndexes.getFactor() instanceof Double) && !(columnIndexes.getFactor() instanceof Double))
        {
            float rowFactor = (Float) rowIndexes.getFactor();
            float columnFactor = (Float) columnIndexes.getFactor();
            if (interpolationType.equalsIgnoreCase(LINEAR))
            {

                // lookupMatrix.getValue takes the column position first and the row position
                // second. These four reads are the grid corners around the point, whatever the
                // local names suggest.
                outpRowLowerColumnLower = (Float) lookupMatrix.getValue(columnIndexes.getLowerIndex(), rowIndexes.getLowerIndex());
                outpRowHigherColumnLower = (Float) lookupMatrix.getValue(columnIndexes.getUpperIndex(), rowIndexes.getLowerIndex());

                outpRowLowerColumnHigher = (Float) lookupMatrix.getValue(columnIndexes.getLowerIndex(), rowIndexes.getUpperIndex());
                outpRowHigherColumnHigher = (Float) lookupMatrix.getValue(columnIndexes.getUpperIndex(), rowIndexes.getUpperIndex());

                float ul, lr;

                // ul interpolates across the columns at the lower row, and lr does the same at the
                // upper row. A factor of exactly 0 or 1 returns the corner value as read instead
                // of computing it.
                if (columnFactor == 0)
                {
                    ul = outpRowLowerColumnLower;
                }
                else if (columnFactor == 1)
                    ul = outpRowHigherColumnLower;
                else
                    ul = outpRowLowerColumnLower + columnFactor * (outpRowHigherColumnLower - outpRowLowerColumnLower);

                if (columnFactor == 0)
                {
                    lr = outpRowLowerColumnHigher;
                }
                else if (columnFactor == 1)
                    lr = outpRowHigherColumnHigher;
                else
                    lr = outpRowLowerColumnHigher + columnFactor * (outpRowHigherColumnHigher - outpRowLowerColumnHigher);

                float result;
                // Blends the two row values. With lower-row corners 10 and 20, upper-row corners
                // 30 and 40, columnFactor 0.25 and rowFactor 0.5, ul is 12.5, lr is 32.5 and the
                // result is 22.5.
                if (rowFactor == 0)
                    result = ul;
                else if (rowFactor == 1)
                    result = lr;
                else
                    result = ul + rowFactor * (lr - ul);

                return new Float(result);
            }
            else if (interpolationType.equalsIgnoreCase(CLASS))
            {
                // Class lookup returns the nearest corner, with each factor of at most 0.5
                // choosing its lower position. A NaN factor matches no case and falls through to
                // NaN.
                if (rowFactor <= 0.5 && columnFactor <= 0.5)
                    return (Float) lookupMatrix.getValue(columnIndexes.getLowerIndex(), rowIndexes.getLowerIndex());
                else if (rowFactor <= 0.5 && columnFactor > 0.5)
                    return (Float) lookupMatrix.getValue(columnIndexes.getUpperIndex(), rowIndexes.getLowerIndex());
                else if (rowFactor > 0.5 && columnFactor <= 0.5)
                    return (Float) lookupMatrix.getValue(columnIndexes.getLowerIndex(), rowIndexes.getUpperIndex());
                else if (rowFactor > 0.5 && columnFactor > 0.5)
                    return (Float) lookupMatrix.getValue(columnIndexes.getUpperIndex(), rowIndexes.getUpperIndex());
            }

            // Reached for an interpolation type that is neither LINEAR nor CLASS, or when no class
            // case matched.
            return new Float(Float.NaN);
        }
        else
            return new Double(Double.NaN);

    }




    /**
     * Set only by its constructor, which always replaces the MIN_VALUE defaults. factor is a Float
     * or Double matching the table's type, and lower equals upper when the value was clamped to an
     * end of the table.
     */
    private static class Indexes
    {
        private final int MIN_VALUE = Integer.MIN_VALUE;
        private int upperIndex = MIN_VALUE, lowerIndex = MIN_VALUE;
        private Object factor;

        public Indexes(int lowerIndex, int upperIndex, Object factor)
        {
            this.lowerIndex = lowerIndex;
            this.upperIndex = upperIndex;
            this.factor = factor;
        }

        public int getUpperIndex()
        {
            return upperIndex;
        }

        public int getLowerIndex()
        {
            return lowerIndex;
        }

        public Object getFactor()
        {
            return factor;
        }

    }
}
