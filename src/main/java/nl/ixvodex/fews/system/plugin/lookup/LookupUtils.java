/*
 * Helpers for lookup tables that validate that a table axis runs one way, turn the rule-criteria
 * configuration into a LookupRuleCriterias made of parallel arrays, write one value across every
 * series at a time step, and interpolate in one- or two-dimensional tables. A lookup call first
 * has getLookUpIndexes find the two 1-based axis positions that bracket the input and the
 * fractional distance between them, wrapped in an Indexes. It then hands that result to
 * linearInterpolate or bilinearInterpolate, chosen by the interpolation method name. Rule parsing
 * relies on fillRule, which writes one condition into the arrays after the caller has grown them.
 * The static string fields are shared by all of these methods.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.util.Enumeration;

import nl.ixvodex.fews.castor.ConditionComplexType;
import nl.ixvodex.fews.castor.ConditionGroupComplexType;
import nl.ixvodex.fews.castor.ConditionGroupComplexTypeItem;
import nl.ixvodex.fews.castor.RuleCriteriaComplexType;
import nl.ixvodex.fews.castor.RuleCriteriaComplexTypeItem;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.types.SeperaterEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class LookupUtils {
    private static final Logger log = Logger.getLogger(LookupUtils.class);

    /**
     * Used for slots that carry no group bracket, no closing bracket or no logical operator, so
     * every parallel array has an entry at each index.
     */
    private static String emptyString = "";
    
    /**
     * Index text equal to this, compared without regard to case, makes getIndex return NaN instead
     * of parsing.
     */
    public static String MISSING = "missing";
    public static float MISSINGVALUE = -9999f;

    // Interpolation methods
    public static String LINEAR = "linear";
    /**
     * Compared without regard to case with the interpolationMethod argument; LINEAR blends the two
     * bracketing entries and CLASS takes the nearer one, while any other name gives NaN.
     */
    public static String CLASS = "class";

 
    /**
     * The method returns normally when the array runs one way and throws through logTableData at
     * the first step that goes against the majority direction. Equal neighbours count toward both
     * tallies, and on a tie the majority is taken as descending. For example, {1,2,3,2,5} has
     * three rising steps and one falling step, so the fall at i=3 (3 to 2) throws. An empty array
     * fails on array[0].
     */
    public static void isAscendingOrDescending(float[] array) throws WorkflowPluginException {
        float value = array[0];
        int ascendingCount = 0;
        int descendingCount = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] >= value)
                ascendingCount++;
            if (array[i] <= value)
                descendingCount++;
            value = array[i];
        }
        if (!(ascendingCount == array.length || descendingCount == array.length)) 
        {
            // The direction taken by most steps is treated as the intended one, so the reported
            // position is the step that breaks from it.
            boolean ascending = (ascendingCount > descendingCount);

            value = array[0];
            for (int i = 1; i < array.length; i++) {
                if (array[i] < value && ascending) {
                    logTableData(array, i);
                }
                if (array[i] > value && !ascending) {
                    logTableData(array, i);
                }
                value = array[i];
            }
        }
    }

    /**
     * Always throws. The message carries up to six values around the offending position, from
     * pos-3 to pos+2, clipped to the array bounds. For pos=3 in a five-element array, i runs 0..5
     * and elements 0..4 are appended.
     */
    private static void logTableData(float[] array, int pos) throws WorkflowPluginException {
        StringBuffer buf = new StringBuffer();
        for (int i = pos - 3; i < pos + 3; i++) {
            if (i >= 0 && i < array.length) {
                buf.append(" " + array[i]);
            }
        }
        throw new WorkflowPluginException("Table data is not ascending or descending:" + buf);
    }

    /**
     * Matches s against the enum names without regard to case. Only the line-separator name yields
     * '\r'; every other input, the quote names included, yields the default space. A null s fails
     * on equalsIgnoreCase.
     */
    public static char getCharSeperator(String s) {
        char c = ' ';

        if (s.equalsIgnoreCase(SeperaterEnumStringType.LINESEPERATER.toString())) {
            c = '\r';
        } else if (s.equalsIgnoreCase(SeperaterEnumStringType.SINGLEQUOTE.toString()) ||
                s.equalsIgnoreCase(SeperaterEnumStringType.DOUBLEQUOTE.toString())) {

        }
        return c;
    }

    /**
     * Parses the text only when it is not MISSING and indexType is 0, 1, 2 or 8; any other type
     * returns NaN. Float.valueOf throws NumberFormatException on text it cannot parse.
     */
    public static float getIndex(String index, int indexType) {
        if (!index.equalsIgnoreCase(MISSING)) {
            if (indexType == 2 ||
                    indexType == 8 ||
                    indexType == 1 ||
                    indexType == 0) {
                return Float.valueOf(index);
            }
        }
        return Float.NaN;
    }
    
    /**
     * Returns null when the configuration is null or has no criteria items. Otherwise each
     * criteria item becomes one add call holding six parallel arrays with one slot per condition,
     * plus the operator that links it to the next criteria.
     */
    public static LookupRuleCriterias getRuleCriteriasFromCastor(RuleCriteriasComplexType ruleConfig) {
        LookupRuleCriterias lookUpRuleCriterias = null;

        if (ruleConfig != null && ruleConfig.getRuleCriteriasComplexTypeItemCount() > 0) {

            // The preferred colour is optional, so the constructor that takes an HtmlColor is used
            // only when a colour is set.
            if (ruleConfig.getRulePreferredColor() != null) {

                lookUpRuleCriterias = new LookupRuleCriterias(ruleConfig.getRule(),
                        ruleConfig.getRuleIndex(),
                        ruleConfig.getIndextype().getType(),
                        HtmlColor.get(ruleConfig.getRulePreferredColor().toString()));

            } else {
                lookUpRuleCriterias = new LookupRuleCriterias(ruleConfig.getRule(),
                        ruleConfig.getRuleIndex(),
                        ruleConfig.getIndextype().getType());
            }

            int rCount = ruleConfig.getRuleCriteriasComplexTypeItemCount();
            for (int r = 0; r < rCount; r++) {
                RuleCriteriaComplexType ruleCriteriaComplexType = ruleConfig.getRuleCriteriasComplexTypeItem(r).getRuleCriteria();
                // The value type is the same for every criteria and is passed to fillRule so that
                // each constant is converted by LookupMatrix.getValue.
                int dataType = ruleConfig.getValuetype().getType();

                // All six arrays start empty and are extended by one slot per condition through
                // ObjectArrayUtils.resize, with the new last slot filled each time.
                String[] beginGroup = new String[0];
                String[] variable = new String[0];
                String[] conditionalOperator = new String[0];
                String[] logicalOperator = new String[0];
                Object[] constant = new Object[0];
                String[] endGroup = new String[0];

                Enumeration eItem = ruleCriteriaComplexType.enumerateRuleCriteriaComplexTypeItem();
                while (eItem.hasMoreElements()) {

                    RuleCriteriaComplexTypeItem ruleCriteriaComplexTypeItem = (RuleCriteriaComplexTypeItem) eItem.nextElement();

                    // A standalone rule takes one slot whose begin and end markers are empty.
                    if (ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRule() != null) {

                        ConditionComplexType conditionComplexType = ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRule();

                        variable = ObjectArrayUtils.resize(variable, variable.length + 1);
                        int index = variable.length - 1;
                        conditionalOperator = ObjectArrayUtils.resize(conditionalOperator, conditionalOperator.length + 1);
                        constant = ObjectArrayUtils.resize(constant, constant.length + 1);
                        logicalOperator = ObjectArrayUtils.resize(logicalOperator, logicalOperator.length + 1);

                        fillRule(conditionComplexType, index, variable, conditionalOperator, logicalOperator, constant, dataType);

                        beginGroup = ObjectArrayUtils.resize(beginGroup, beginGroup.length + 1);

                        beginGroup[index] = emptyString;

                        endGroup = ObjectArrayUtils.resize(endGroup, endGroup.length + 1);

                        endGroup[index] = emptyString;
                    }

                    else if (ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRuleGroup() != null) {

                        ConditionGroupComplexType conditionGroupComplexType = ruleCriteriaComplexTypeItem.getRuleCriteriaComplexTypeChoice().getRuleGroup();

                        // beginGroup is grown before the group's conditions, so for the first
                        // condition variable.length equals beginGroup.length and the " ( " marker
                        // is kept.
                        beginGroup = ObjectArrayUtils.resize(beginGroup, beginGroup.length + 1);
                        int index = beginGroup.length - 1;

                        beginGroup[index] = " ( ";

                        Enumeration eGroup = conditionGroupComplexType.enumerateConditionGroupComplexTypeItem();

                        while (eGroup.hasMoreElements()) {

                            ConditionGroupComplexTypeItem conditionGroupComplexTypeItem = (ConditionGroupComplexTypeItem) eGroup.nextElement();

                            ConditionComplexType conditionComplexType = conditionGroupComplexTypeItem.getRule();

                            variable = ObjectArrayUtils.resize(variable, variable.length + 1);
                            index = variable.length - 1;
                            conditionalOperator = ObjectArrayUtils.resize(conditionalOperator, conditionalOperator.length + 1);
                            constant = ObjectArrayUtils.resize(constant, constant.length + 1);
                            logicalOperator = ObjectArrayUtils.resize(logicalOperator, logicalOperator.length + 1);

                            fillRule(conditionComplexType, index, variable, conditionalOperator, logicalOperator, constant, dataType);

                            // Only later conditions in the group need a new begin slot. They
                            // receive an empty marker so beginGroup stays aligned with variable.
                            if (variable.length > beginGroup.length) {
                                beginGroup = ObjectArrayUtils.resize(beginGroup, beginGroup.length + 1);
                                beginGroup[index] = emptyString;
                            }
                            endGroup = ObjectArrayUtils.resize(endGroup, endGroup.length + 1);
                            endGroup[index] = emptyString;
                        }
                        // index still refers to the last condition written in the group, so the
                        // closing bracket lands on that slot.
                        endGroup[index] = ")";
                    }
                }

                // The operator joining this criteria to the next defaults to the empty string when
                // none is configured.
                String ruleOperator = emptyString;
                if (ruleConfig.getRuleCriteriasComplexTypeItem(r).getRuleCriteriaLogicalOperator() != null){
                    ruleOperator = ruleConfig.getRuleCriteriasComplexTypeItem(r).getRuleCriteriaLogicalOperator().toString();
                }
                lookUpRuleCriterias.add(beginGroup, variable, conditionalOperator, constant, logicalOperator, endGroup, ruleOperator);
            }
        }
        return lookUpRuleCriterias;
    }

    /**
     * Writes the same value at the given time into every series in the collection.
     */
    public static void putValue(TimeSeriesArrays timeSeriesArrays, long time, float value) {

        final int iSize = timeSeriesArrays.size();
        for (int i = 0; i < iSize; i++) {
            final TimeSeriesArray seriesFloatArray = timeSeriesArrays.get(i);
            seriesFloatArray.putValue(time, value);
        }
    }

    /**
     * Marks the time step as missing with Float.NaN in every series, not with MISSINGVALUE.
     */
    public static void putMissingValue(TimeSeriesArrays timeSeriesArrays, long time) {

        final int iSize = timeSeriesArrays.size();
        for (int i = 0; i < iSize; i++) {
            final TimeSeriesArray seriesFloatArray = timeSeriesArrays.get(i);
            seriesFloatArray.putValue(time, Float.NaN);
        }
    }

    /**
     * Fills slot index of the variable, operator, constant and logical arrays. The caller must
     * already have grown each array so that index is valid. A condition without a logical operator
     * gets an empty string.
     */
    private static void fillRule(ConditionComplexType conditionComplexType,
                                 int index,
                                 String[] variable,
                                 String[] conditionalOperator,
                                 String[] logicalOperator,
                                 Object[] constant,
                                 int dataType){

        variable[index] = conditionComplexType.getVariable();
        conditionalOperator[index] = conditionComplexType.getOperator().toString();
        constant[index] = LookupMatrix.getValue(conditionComplexType.getValue(), dataType);
        if (conditionComplexType.getLogical() != null){
            logicalOperator[index] = conditionComplexType.getLogical().toString();
        }
        else{
            logicalOperator[index] = emptyString;
        }
    }

 
    /**
     * Finds bracketing positions on the row axis and on the column axis independently, then blends
     * the four surrounding cells. Only Float factors on both axes give a number.
     */
    public static Object getLookUpValue(Object valueRow, LookupMatrix lookupRowValues, Object valueCol, LookupMatrix lookupColValues,
            LookupMatrix lookupMatrix, String interpolationMethod) {

        Indexes rowIndexes = getLookUpIndexes(valueRow, lookupRowValues);
        Indexes colIndexes = getLookUpIndexes(valueCol, lookupColValues);
        return bilinearInterpolate(rowIndexes, colIndexes, lookupMatrix, interpolationMethod);
    }

    /**
     * Brackets the value on one axis and blends the two matching entries of lookupMatrix, which
     * must share that axis's 1-based positions.
     */
    public static Object getLookUpValue(Object value, LookupMatrix lookupValues, LookupMatrix lookupMatrix,
            String interpolationMethod) {

        Indexes indexes = getLookUpIndexes(value, lookupValues);
        return linearInterpolate(indexes, lookupMatrix, interpolationMethod);
    }

    /**
     * Positions are 1-based: getValue(1) is the first axis entry and getValue(getCapacity()) is
     * the last. The value must be Comparable with the axis entries. Values in [first, last) are
     * bracketed by the adjacent pair containing them, and values outside are clamped with factor
     * 1. indexes stays null if the value passes the range test but no adjacent pair brackets it.
     */
    private static Indexes getLookUpIndexes(Object value, LookupMatrix lookupValues) {

        Indexes indexes = null;

        Object firstLookUpValue = lookupValues.getValue(1);
        Object secondLookUpValue = lookupValues.getValue(lookupValues.getCapacity());
        Object oValue;

        Comparable comparableValue = (Comparable) value;

        if (comparableValue.compareTo(firstLookUpValue) >= 0 && comparableValue.compareTo(secondLookUpValue) < 0) {

            final int rows = lookupValues.getCapacity();

            for (int row = 1; row < rows; row++) {

                firstLookUpValue = lookupValues.getValue(row);
                secondLookUpValue = lookupValues.getValue(row + 1);

                // Example: axis {10,20,30} and value 25. Row 1 fails because 25 is not below 20,
                // and row 2 matches with factor (25-20)/(30-20)=0.5, giving Indexes(2,3,0.5).
                if (comparableValue.compareTo(firstLookUpValue) >= 0 && comparableValue.compareTo(secondLookUpValue) < 0) {

                    if (firstLookUpValue instanceof Float) {

                        float fFirstLookUpValue = ((Float) firstLookUpValue).floatValue();
                        float fSecondLookUpValue = ((Float) secondLookUpValue).floatValue();
                        float fvalue = ((Float) value);

                        float factor = (fvalue - fFirstLookUpValue) / (fSecondLookUpValue - fFirstLookUpValue);

                        return new Indexes(row, row + 1, new Float(factor));

                    } else if (firstLookUpValue instanceof Double) {

                        double dFirstLookUpValue = ((Double) firstLookUpValue).doubleValue();
                        double dSecondLookUpValue = ((Double) secondLookUpValue).doubleValue();
                        double dvalue = ((Double) value);

                        double factor = (dvalue - dFirstLookUpValue) / (dSecondLookUpValue - dFirstLookUpValue);

                        return new Indexes(row, row + 1, new Double(factor));
                    } else {
                        throw new IllegalArgumentException("only Matrix data of type float, double supported");
                    }
                }
            }
        }
        else {
            // value outside the table range: clamp to the first or last entry
            if (firstLookUpValue instanceof Double){
                oValue = new Double(1);
            }
            else{
                oValue = new Float(1);
            }
            // Below the first entry both positions are 1. At or above the last entry both are the
            // capacity, so either interpolation method returns that end entry unchanged.
            if (comparableValue.compareTo(firstLookUpValue) < 0){
                return new Indexes(1, 1, oValue);
            }
            else if(comparableValue.compareTo(secondLookUpValue) >= 0){
                return new Indexes(lookupValues.getCapacity(), lookupValues.getCapacity(), oValue);
            }
        }
        return indexes;
    }

    /**
     * A Double factor makes the result Double and otherwise it is Float; the matrix values must be
     * of the same type. LINEAR gives lower + factor*(upper-lower), so entries 100 and 200 with
     * factor 0.5 give 150. CLASS takes the lower entry up to and including 0.5 and the upper entry
     * above it. Any other method gives NaN.
     */
    private static Object linearInterpolate(Indexes indexes, LookupMatrix lookupMatrix, String interpolationMethod) {

        float firstValue;
        float secondValue;

        if (indexes.getFactor() instanceof Double) {

            double value1;
            double value2;
            double factor1 = ((Double) indexes.getFactor()).doubleValue();

            if (interpolationMethod.equalsIgnoreCase(LINEAR)) {

                value1 = ((Double) lookupMatrix.getValue(indexes.getLowerIndex())).doubleValue();
                value2 = ((Double) lookupMatrix.getValue(indexes.getUpperIndex())).doubleValue();
                return new Double(value1 + (factor1 * (value2 - value1)));

            } else if (interpolationMethod.equalsIgnoreCase(CLASS)) {

                if (factor1 <= 0.5) {
                    return (Double) lookupMatrix.getValue(indexes.getLowerIndex());
                } else {
                    return (Double) lookupMatrix.getValue(indexes.getUpperIndex());
                }
            } else {
                return new Double(Double.NaN);
            }

        } else {

            float factor1 = ((Float) indexes.getFactor()).floatValue();

            if (interpolationMethod.equalsIgnoreCase(LINEAR)) {

                firstValue = ((Float) lookupMatrix.getValue(indexes.getLowerIndex()));
                secondValue = ((Float) lookupMatrix.getValue(indexes.getUpperIndex()));
                return new Float(firstValue + (factor1 * (secondValue - firstValue)));

            } else if (interpolationMethod.equalsIgnoreCase(CLASS)) {

                if (factor1 <= 0.5) {
                    return (Float) lookupMatrix.getValue(indexes.getLowerIndex());
                } else {
                    return (Float) lookupMatrix.getValue(indexes.getUpperIndex());
                }
            } else {
                return new Float(Float.NaN);
            }
        }
    }

    /**
     * Only Float data is interpolated, and a Double factor on either axis returns NaN.
     * lookupMatrix.getValue takes the column position first and the row position second.
     */
    private static Object bilinearInterpolate(Indexes indexesRow, Indexes indexesCol, LookupMatrix lookupMatrix, String interpolationMethod) {

        float value;
        float firstColValue;
        float secondColValue;
        float firstRowFirstColValue;
        float secondRowFirstColValue;
        float firstRowSecondColValue;
        float secondRowSecondColValue;

        if (indexesRow.getFactor() instanceof Double || indexesCol.getFactor() instanceof Double) {

            return new Double(Double.NaN);

        } else {

            float rowfactor = ((Float) indexesRow.getFactor()).floatValue();
            float colfactor = ((Float) indexesCol.getFactor()).floatValue();

            if (interpolationMethod.equalsIgnoreCase(LINEAR)) {

                firstRowFirstColValue = ((Float) lookupMatrix.getValue(indexesCol.getLowerIndex(), indexesRow.getLowerIndex()));
                secondRowFirstColValue = ((Float) lookupMatrix.getValue(indexesCol.getUpperIndex(), indexesRow.getLowerIndex()));
                firstRowSecondColValue = ((Float) lookupMatrix.getValue(indexesCol.getLowerIndex(), indexesRow.getUpperIndex()));
                secondRowSecondColValue = ((Float) lookupMatrix.getValue(indexesCol.getUpperIndex(), indexesRow.getUpperIndex()));

                // Blends along the column axis at each of the two row positions, then blends those
                // two results along the row axis. Factors of exactly 0 or 1 return the corner
                // value directly instead of the arithmetic. Example: corners 0, 4 at the lower row
                // and 8, 12 at the upper row, colfactor 0.25 and rowfactor 0.5, give 1 and 9, then
                // 5.
                if (colfactor == 0) {
                    firstColValue = firstRowFirstColValue;
                } else if (colfactor == 1) {
                    firstColValue = secondRowFirstColValue;
                } else {
                    firstColValue = firstRowFirstColValue + (colfactor * (secondRowFirstColValue - firstRowFirstColValue));
                }
                if (colfactor == 0) {
                    secondColValue = firstRowSecondColValue;
                } else if (colfactor == 1) {
                    secondColValue = secondRowSecondColValue;
                } else {
                    secondColValue = firstRowSecondColValue + (colfactor * (secondRowSecondColValue - firstRowSecondColValue));
                }

                if (rowfactor == 0) {
                    value = firstColValue;
                } else if (rowfactor == 1) {
                    value = secondColValue;
                } else {
                    value = firstColValue + (rowfactor * (secondColValue - firstColValue));
                }
                return new Float(value);

            } else if (interpolationMethod.equalsIgnoreCase(CLASS)) {

                // Picks the corner in the quadrant where the point lies, with 0.5 counting as the
                // lower side on both axes.
                if (rowfactor <= 0.5 && colfactor <= 0.5) {
                    return (Float) lookupMatrix.getValue(indexesCol.getLowerIndex(), indexesRow.getLowerIndex());
                } else if (rowfactor <= 0.5 && colfactor > 0.5) {
                    return (Float) lookupMatrix.getValue(indexesCol.getUpperIndex(), indexesRow.getLowerIndex());
                } else if (rowfactor > 0.5 && colfactor <= 0.5) {
                    return (Float) lookupMatrix.getValue(indexesCol.getLowerIndex(), indexesRow.getUpperIndex());
                } else if (rowfactor > 0.5 && colfactor > 0.5) {
                    return (Float) lookupMatrix.getValue(indexesCol.getUpperIndex(), indexesRow.getUpperIndex());
                }
            }
            // Reached for an unknown method name, or under CLASS when neither factor falls on
            // either side of 0.5, as with NaN.
            return new Float(Float.NaN);
        }
    }

    /**
     * Result of getLookUpIndexes: two 1-based axis positions, which are equal when the value was
     * clamped, and the fraction of the way from lower to upper as a Float or Double.
     */
    private static class Indexes {

        /**
         * The MIN_VALUE defaults are always replaced by the constructor.
         */
        private final int MIN_VALUE = Integer.MIN_VALUE;
        private int upperIndex = MIN_VALUE;
        private int lowerIndex = MIN_VALUE;
        private Object factor;

        public Indexes(int lowerIndex, int upperIndex, Object factor) {

            this.lowerIndex = lowerIndex;
            this.upperIndex = upperIndex;
            this.factor = factor;
        }

        public int getUpperIndex() {
            return upperIndex;
        }

        public int getLowerIndex() {
            return lowerIndex;
        }

        public Object getFactor() {
            return factor;
        }
    }
}
