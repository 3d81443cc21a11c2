/*
 * Evaluates a configured list of merge relations for each output time step. It writes the value of
 * the first relation that is valid at that time and gives a non-NaN result, together with that
 * relation's comment and, optionally, a flag. setFunctionComplexType and setTimeZone both reset
 * the initialized state. initializeExpressionVariableIds then builds one MergeRelation per
 * configured relation and merges their variable and coefficient ids into shared unique lists. The
 * id getters, setCoefficientSet and calculate all throw until that has happened, so the call order
 * is configuration and time zone, then variable ids, then coefficients, then calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.util.Arrays;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ExpressionCoefficientComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeRelationsComplexType;
import nl.ixvodex.fews.castor.MergeRelationsRelationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.DoNotTruncateRunPeriodUsingInputPeriods;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.ExpressionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

public class MergeRelationsFunction implements Calculation
    , FunctionComplexTypeConsumer<MergeRelationsComplexType>
    , CoefficientSetConsumer<ExpressionCoefficientSetComplexType>
    , ExpressionBasedInputVariableLoadingFunction
    , TimeZoneConsumer
    , DoNotTruncateRunPeriodUsingInputPeriods
{
    /**
     * Raw relation configuration, kept until initializeExpressionVariableIds turns it into
     * MergeRelation objects in the same order.
     */
    private MergeRelationsRelationComplexType[] relationComplexTypes = null;
    /**
     * Built relations in configured order; that order sets their priority in calculate.
     */
    private MergeRelation[] relations = null;
    private TimeZone timeZone = null;
    /**
     * Union of the variable ids of all relations, with an id shared by several relations stored
     * once; validateVariables checks the loaded inputs against it.
     */
    private UniqueList<String> uniqueExpressionVariableIds = null;
    private UniqueList<String> uniqueExpressionCoefficientIds = null;
    /**
     * Set to false by every configuration setter, so relations built for an older relation list or
     * time zone are rebuilt before use.
     */
    private boolean initialized = false;

    /**
     * Filled through the field named by EXPRESSION_INPUT_VARIABLES_FIELD_NAME; every relation
     * reads its values from this one array.
     */
    @Input Variable[] expressionInputVariables = null;
    private final static String EXPRESSION_INPUT_VARIABLES_FIELD_NAME = "expressionInputVariables";
    @Output Variable outputVariable = null;

    @Override
    public void setFunctionComplexType(MergeRelationsComplexType mergeRelationsComplexType) throws Exception
    {
        initialized = false;
        relationComplexTypes = mergeRelationsComplexType.getRelation();
    }

    @Override
    public void setTimeZone(TimeZone timeZone)
    {
        initialized = false;
        this.timeZone = timeZone;
    }

    @Override
    public void initializeExpressionVariableIds(String[] variableIds) throws Exception
    {
        if(relationComplexTypes == null)
            throw new IllegalStateException("relations not initialised.");

        // Once initialized, further calls do nothing, so a different variableIds argument has no
        // effect until a setter resets the flag.
        if (!initialized)
        {
            uniqueExpressionVariableIds = Clasz.strings.newUniqueList();
            uniqueExpressionCoefficientIds = Clasz.strings.newUniqueList();
            relations = new MergeRelation[relationComplexTypes.length];

            for (int i = 0; i < relations.length; i++)
            {
                MergeRelation relation = new MergeRelation(relationComplexTypes[i], timeZone);
                relation.initializeExpressionVariableIds(variableIds);

                uniqueExpressionVariableIds.addAll(relation.getExpressionVariableIds());
                uniqueExpressionCoefficientIds.addAll(relation.getExpressionCoefficientIds());
                // Called after this relation's ids were added, so each of its variables is already
                // in the shared list when its index map is built.
                relation.initializeVariableUniqueIndexMap(uniqueExpressionVariableIds);

                relations[i] = relation;
            }

            initialized = true;
        }
    }

    @Override
    public String[] getExpressionVariableIds()
    {
        if(!initialized)
            throw new IllegalStateException("expressionVariables not initialised.");

        return Clasz.strings.newArrayFrom(uniqueExpressionVariableIds);
    }

    @Override
    public String[] getExpressionCoefficientIds()
    {
        if (!initialized)
            throw new IllegalStateException("expressionCoefficient not initialised.");
        return Clasz.strings.newArrayFrom(uniqueExpressionCoefficientIds);
    }

    @Override
    public String getExpressionVariablesFieldName()
    {
        return EXPRESSION_INPUT_VARIABLES_FIELD_NAME;
    }

    @Override
    public void setCoefficientSet(ExpressionCoefficientSetComplexType coefficientSetComplexType) throws Exception
    {
        if (!initialized)
            throw new IllegalStateException("expressionCoefficients not initialised.");
        // A null coefficient set becomes a null array, which is still passed to validation but
        // then leaves the relations' coefficient values untouched.
        ExpressionCoefficientComplexType[] expressionCoefficientComplexTypes = coefficientSetComplexType == null ? null : coefficientSetComplexType.getCoefficient();

        ExpressionUtils.validateCoefficients(expressionCoefficientComplexTypes, Arrays.asList(Clasz.strings.newArrayFrom(uniqueExpressionVariableIds)), Arrays.asList(Clasz.strings.newArrayFrom(uniqueExpressionCoefficientIds)));

        if (expressionCoefficientComplexTypes != null)
        {
            for (int i = 0; i < relations.length; i++)
                relations[i].setExpressionCoefficientValues(expressionCoefficientComplexTypes);
        }
    }

    @Override
    public void calculate() throws Exception
    {
        if (!initialized)
            throw new IllegalStateException("expressionVariables not initialised.");
        validateVariables();
        MergeRelation possibleRelation = null;
        float possibleValue = Float.NaN;
        // Relations are tried in configured order. For example, with A not valid at the output
        // time, B valid but evaluating to NaN, and C valid giving 3.2, the output is 3.2 with C's
        // comment and flag, and later relations are not evaluated.
        for (int i = 0; i < relations.length; i++)
        {
            MergeRelation relation = relations[i];
            if (relation.isValid(outputVariable.time))
            {
                // Input values are set only on relations that are valid at this time, just before
                // they are evaluated.
                relation.setExpressionVariableValues(expressionInputVariables);
                possibleValue = relation.evaluate();
                if (!Float.isNaN(possibleValue))
                {
                    possibleRelation = relation;
                    break;
                }
            }
        }

        if (possibleRelation != null)
        {
            outputVariable.value = possibleValue;
            outputVariable.comment = possibleRelation.getOutputComment();
            setOutputFlag(possibleRelation);
        }
        else
        {
            // no relation possible for output variable
            outputVariable.value = Float.NaN;
            // The output flag is not touched in this branch, so it keeps its previous value.
            outputVariable.comment = null;
        }
    }

    /**
     * The flag is doubtful when any expression input carries a doubtful flag, whichever variables
     * the chosen relation uses; the kind of flag comes from the relation's flag type.
     */
    private void setOutputFlag(MergeRelation relation) throws Exception
    {
        // flag type -1 leaves the output flag untouched
        if(relation.getFlagType() == -1)
            return;

        boolean doubtful = false;
        for (Variable variable : expressionInputVariables)
        {
            if (variable.flag != null && variable.flag.isDoubtful())
                doubtful = true;
        }
        int flagType = relation.getFlagType();
        outputVariable.flag = getFlag(doubtful, flagType);
    }

    /**
     * Maps flag types 0, 1 and 2 to original, completed and corrected flags, each in a doubtful or
     * reliable form; e.g. type 1 with a doubtful input gives COMPLETED_DOUBTFUL. Any other type
     * throws, so -1 has to be handled before this call.
     */
    private static Flag getFlag(boolean isDoubtful ,int flagType) throws Exception
    {
        Flag flag;
        switch (flagType)
        {
            case 0:
                flag = isDoubtful ? Flag.ORIGINAL_DOUBTFUL : Flag.ORIGINAL_RELIABLE;
                break;
            case 1:
                flag = isDoubtful ? Flag.COMPLETED_DOUBTFUL : Flag.COMPLETED_RELIABLE;
                break;
            case 2:
                flag = isDoubtful ? Flag.CORRECTED_DOUBTFUL : Flag.CORRECTED_RELIABLE;
                break;
            default:
                throw new Exception("This flag type is not handled by the code yet, please add this type to the code!");
        }
        return flag;
    }

    private void validateVariables() throws Exception
    {
        // Checks the loaded inputs against the combined id list of all relations.
        ExpressionUtils.validateVariables(Arrays.asList(Clasz.strings.newArrayFrom(uniqueExpressionVariableIds)), expressionInputVariables);
    }
}
