package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Implemented by functions whose input series are named in an expression. The ids passed to
 * initializeInputVariableIds are the ones getInputVariableIds is expected to return.
 */
public interface ExpressionBasedInputVariableLoadingFunction {

    /**
     * This method must be provided for expression based input functions. With this method the list of
     * input values are obtainable, that are needed for expression based input value transformations.
     *
     * @param inputVariableIds The list of input FEWS time series.
     * @throws Exception if the inputVariableIds can not be initialized.
     */
    void initializeInputVariableIds(String[] inputVariableIds) throws Exception;

    /**
     * This method must be provided for expression based input functions. With this method the list of
     * input FEWS time series values are obtainable.
     *
     * @return The list of values.
     */
    String[] getInputVariableIds();

}
