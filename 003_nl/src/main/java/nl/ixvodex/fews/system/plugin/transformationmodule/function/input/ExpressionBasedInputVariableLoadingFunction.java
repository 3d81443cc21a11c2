package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.util.Clasz;

/**
 * Function interface methods used when input variables are loaded using expressions.
 *
 */
public interface ExpressionBasedInputVariableLoadingFunction {

    /**
     * Initialize the expression variable ids
     *
     * @param ids expression variable ids
     * @throws Exception
     */
    void initializeExpressionVariableIds(String[] ids) throws Exception;

    /**
     * Retrieve expression variable ids used function implementations to determine which input variables need to be
     * loaded and set as expression variable in the time interpolation context
     *
     * @return expression variable ids
     */
    String[] getExpressionVariableIds();

    /**
     * Retrieve expression variable ids used function implementations to determine which coeffcients
     * need to be loaded
     * @return expression coefficient ids
     */
    default String[] getExpressionCoefficientIds() {
        // The default returns an empty array, never null, so no coefficient ids are requested
        // unless this method is overridden.
        return Clasz.strings.emptyArray();
    }

    /**
     * Retrieve expression variables field name
     *
     * @return expression variables field name
     */
    String getExpressionVariablesFieldName();
}
