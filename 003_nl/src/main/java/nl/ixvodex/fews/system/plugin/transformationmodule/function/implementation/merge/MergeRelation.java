/*
 * Holds one merge relation: an expression evaluated with JEP, an optional validity period or
 * season, and the output flag and comment to use. The constructor reads only the configuration.
 * After it, initializeExpressionVariableIds parses the expression and collects variables and
 * coefficients. initializeVariableUniqueIndexMap ties each variable to a position in a shared id
 * list. Then values and coefficients are set and evaluate is called. Each later step checks that
 * its earlier step has run and throws IllegalStateException otherwise.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ExpressionCoefficientComplexType;
import nl.ixvodex.fews.castor.MergeRelationsRelationComplexType;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.types.MergeRelationOutputFlagEnumStringType;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.ExpressionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.UniqueList;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

public class MergeRelation {

    /**
     * Null means the relation applies at every time.
     */
    private final TransformationPeriodCondition validPeriod;
    private final String outputComment;

    private final String expression;
    /**
     * Holds the configured output flag's type, or -1 when no output flag is configured.
     */
    private final int flagType;

    private JEP jepFunction = null;
    private Map<String, Variable> expressionVariables = null;
    private Map<String, Variable> expressionCoefficients = null;
    /**
     * Built by initializeVariableUniqueIndexMap; null until then, and setExpressionVariableValues
     * refuses to run without it.
     */
    private Map<Variable, Integer> variableUniqueIndexMap = null;    // expression variable to index in the unique variable id list

    public MergeRelation(MergeRelationsRelationComplexType mergeRelationComplexType, TimeZone timezone)
        throws Exception {
        PeriodConditionComplexType validPeriodComplexType = mergeRelationComplexType.getValidPeriod();
        this.validPeriod =
            validPeriodComplexType == null ? null : new TransformationPeriodCondition(validPeriodComplexType, timezone);
        // The expression is trimmed once here, and this same string is parsed and also passed
        // along with every value and evaluation call.
        this.expression = mergeRelationComplexType.getExpression().trim();
        this.outputComment = mergeRelationComplexType.getOutputComment();
        MergeRelationOutputFlagEnumStringType outputFlag = mergeRelationComplexType.getOutputFlag();
        if (outputFlag != null) {
            this.flagType = outputFlag.getType();
        } else {
            this.flagType = -1;
        }
    }

    public void initializeExpressionVariableIds(String[] expressionVariableIdsToIgnore) throws Exception {
        jepFunction = ExpressionUtils.initJepFunction(expression);
        expressionVariables = new LinkedHashMap<>();
        expressionCoefficients = new LinkedHashMap<>();
        // Ids in expressionVariableIdsToIgnore are left out of the variable map; variables and
        // coefficients end up in two separate maps, both in insertion order.
        ExpressionUtils.getVariablesAndCoefficients(jepFunction, expressionVariableIdsToIgnore, expressionVariables,
                                                    expressionCoefficients, Clasz.strings.emptyArray(),
                                                    new LinkedHashMap<>());
    }

    public void initializeVariableUniqueIndexMap(UniqueList<String> uniqueExpressionVariableIds) {
        if (expressionVariables == null) {
            throw new IllegalStateException("MergeRelation not initialised.");
        }

        variableUniqueIndexMap = new LinkedHashMap<>();
        for (Map.Entry<String, Variable> variableEntry : expressionVariables.entrySet()) {
            String variableId = variableEntry.getKey();
            Variable variable = variableEntry.getValue();
            // For example, with the shared list [A, B, C] and an expression using C and A, this
            // gives C to 2 and A to 0; an id missing from the list throws.
            int variableIndex = uniqueExpressionVariableIds.indexOf(variableId);
            if (variableIndex == -1) {
                throw new IllegalStateException("Variable with id '" + variableId +
                    "' not present in uniqueExpressionVariableIds list.");
            }
            variableUniqueIndexMap.put(variable, variableIndex);
        }
    }

    public void setExpressionVariableValues(nl.ixvodex.util.timeseries.Variable[] inputVariables) throws Exception {
        if (variableUniqueIndexMap == null) {
            throw new IllegalStateException("variableUniqueIndexMap not initialised.");
        }

        for (Map.Entry<Variable, Integer> variableEntry : variableUniqueIndexMap.entrySet()) {
            Variable variable = variableEntry.getKey();
            int variableIndex = variableEntry.getValue();
            // inputVariables must follow the order of the shared unique id list, because each
            // variable reads the slot at its stored index.
            ExpressionUtils.setExpressionVariableValue(variable, inputVariables[variableIndex].value, variable.getName(),
                                                       expression);
        }
    }

    public void setExpressionCoefficientValues(ExpressionCoefficientComplexType[] expressionCoefficientComplexTypes)
        throws Exception {
        if (expressionCoefficients == null) {
            throw new IllegalStateException("MergeRelation not initialised.");
        }

        // Requires initializeExpressionVariableIds to have run; it fills the coefficients
        // collected there from the configured coefficient entries.
        ExpressionUtils.setExpressionCoefficientValues(expressionCoefficients, expressionCoefficientComplexTypes,
                                                       expression);
    }

    public float evaluate() throws Exception {
        if (jepFunction == null) {
            throw new IllegalStateException("MergeRelation not initialised.");
        }
        // Uses whatever variable and coefficient values were set last; nothing here checks that
        // they were set.
        return ExpressionUtils.evaluateExpression(jepFunction, expression);
    }

    public int getFlagType() {
        return flagType;
    }

    public boolean isValid(long dateTime) {
        // No valid period
        if (validPeriod == null) {
            return true;
        }
        // TimePeriod
        else if (validPeriod.isPeriod()) {
            Period p = validPeriod.getPeriod();
            // The period includes its start and excludes its end.
            return dateTime >= p.getStartTime() && dateTime < p.getEndTime();
        }
        // Season
        else {
            Season season = validPeriod.getSeason();
            // The season is worked out for the year of dateTime, so each date is checked against
            // that year's occurrence of the season.
            int year = season.getYear(dateTime);
            long startTime = season.getStartTime(year);
            long endTime = season.getEndTime(year);
            // move the season end back by one day plus one millisecond; endTime is non-inclusive
            endTime += 1L - 86400000L;
            return dateTime >= startTime && dateTime < endTime;
        }
    }

    public Set<String> getExpressionVariableIds() {
        if (expressionVariables == null) {
            throw new IllegalStateException("MergeRelation not initialised.");
        }
        // Returns the map's live key view in insertion order, so callers see the order in which
        // the expression's variables were collected.
        return expressionVariables.keySet();
    }

    public Set<String> getExpressionCoefficientIds() {
        if (expressionCoefficients == null) {
            throw new IllegalStateException("MergeRelation not initialised.");
        }
        return expressionCoefficients.keySet();
    }

    public String getOutputComment() {
        return outputComment;
    }
}
